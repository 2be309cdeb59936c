package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.fragment.WebFragment;

import java.security.Permission;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as a user does (launcher, then the main screen) and reaches the page the way the page sees it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Goes through the splash screen so MainActivity receives the same intent as on a device.
     */
    protected MainActivity startMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Pages, hooks and receivers of this test's app stop listening; the next test starts from the defaults. */
    @After
    public void closeApp() {
        // controller is null when a test never called startMain.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Clears the AppConfig singleton, so switches a test turns off do not carry over to the
        // next test.
        AppConfig.setInstance(null);
    }

    /** Runs the user's step and expects the app to end the process (System.exit(0), trapped here). */
    protected static void assertExits(Runnable step) {
        // The manager turns System.exit into a SecurityException carrying the status.
        // checkPermission allows everything else, including putting the old manager back in
        // finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            step.run();
            // fail throws AssertionError, which the catch below does not take, so a step that
            // never exits fails the test.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected WebFragment page() {
        return activity.getWebFragment();
    }

    /** The system WebView behind the page (X5 wraps one when its core is absent). */
    protected WebView webView() {
        Object browser = page().getBrowser();
        // With X5 the page is an X5Browser whose view is the system WebView; otherwise the browser
        // is the WebView itself.
        return browser instanceof X5Browser ? (WebView) ((X5Browser) browser).getView() : (WebView) browser;
    }

    /** The object the page calls as local_telvolio_obj. */
    protected Bridge bridge() {
        // Null when the page has not registered the interface.
        return (Bridge) shadowOf(webView()).getJavascriptInterface("local_telvolio_obj");
    }

    /** The last script the app ran in the page. */
    protected String lastJs() {
        // Idles first so scripts posted to the main thread have run; null when none ran.
        idle();
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }
}
