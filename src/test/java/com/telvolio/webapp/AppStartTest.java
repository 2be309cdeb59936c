/*
 * Starts the app the way the launcher does and checks the first screen. It checks the
 * application's start-up work, finds the launcher activity from the manifest, and follows the
 * activity that one starts into MainActivity. It then checks the default page, both bars and the
 * drawer list, and prints the title and tab names for whoever reads the test output.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.fragment.WebFragment;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J1: the host starts MainApplication and the launcher from the manifest; prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenAndLoadsDefaultTab() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertNotNull(MainApplication.ipDao.queryAll());              // IP database open
        assertEquals("1", CrashReport.getAppVer());                    // crash report set up
        assertTrue(QbSdk.getIsInitX5Environment());                    // X5 set up

        // The launcher is looked up rather than named, so the test follows whichever activity the
        // manifest marks as MAIN/LAUNCHER for this package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // The launched activity must start MainActivity at once. MainActivity is built from that
        // same Intent, so any extras it carries are kept.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs work posted to the main thread during start-up before the screen is read.
        ShadowLooper.idleMainLooper();

        TextView title = (TextView) main.findViewById(R.id.navTitle);
        TabWidget tabs = main.mTabHost.getTabWidget();
        WebFragment page = main.getWebFragment();
        String url = page.getUrl();
        // The printed values are for reading only; nothing below asserts them.
        System.out.println("nav title: " + title.getText());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_title)).getText());
        }
        System.out.println("page url: " + url);
        assertEquals("http://www.webapp-server.example", url);
        // The cast assumes the browser is a plain WebView in this setup. The shadow then reports
        // the URL the WebView actually loaded, not just the one the fragment holds.
        assertEquals(url, shadowOf((WebView) page.getBrowser()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.navLayout).getVisibility());
        assertEquals(View.VISIBLE, main.mTabHost.getVisibility());
        assertTrue(main.findViewById(R.id.listView) instanceof ListView);   // the drawer's menu
    }
}
