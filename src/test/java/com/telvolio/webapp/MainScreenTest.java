/*
 * Robolectric tests for the main screen built from configuration: tabs, top nav buttons, left
 * drawer, floating menu, back and exit, and the home and menu keys. Before each test the AppConfig
 * singleton is reset and fetched again; tests add LayoutItem entries or set fields on it before
 * startMain, so the screen is built from that config. Interactions use real touch events,
 * performClick or performItemClick, each followed by idling the main looper. Outcomes are read
 * from the shadowed web view's counters and last url, the next started intent, the latest dialog,
 * popup or toast, and lastJs. Action codes are strings, and the comment beside each step names the
 * code it exercises.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.config.Constants;
import com.telvolio.webapp.fragment.ContainerFragment;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.uiconfig.LayoutItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** J3-J9: the main screen's tabs, nav buttons, drawer, floating menu and keys. */
public class MainScreenTest extends AppTestBase {
    private static final String HOME = "http://www.webapp-server.example";
    private AppConfig cfg;

    @Before
    public void freshConfig() {
        // Clearing the instance makes getInstance build a fresh config, so items and flags set by
        // one test do not carry into the next.
        AppConfig.setInstance(null);
        cfg = AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    private LayoutItem tab(String title, String url, String event) {
        LayoutItem item = new LayoutItem();
        item.type = 3;
        item.title = title;
        item.url = url;
        item.event = event;
        // Appends after the config's existing tab; tests address the first added tab as index 1,
        // with the home tab at 0.
        cfg.layoutConfig.tabLayout.items.add(item);
        return item;
    }

    private View tabView(int i) {
        return activity.mTabHost.getTabWidget().getChildTabViewAt(i);
    }

    /** A finger down and up on the view, as the user taps. */
    private static void tap(View v) {
        // The touch starts with press, which already idles, and then gets its matching up event.
        press(v);
        long t = SystemClock.uptimeMillis();
        // ACTION_UP 50 ms after the down at (1,1) completes the gesture begun by press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static void press(View v) {
        long t = SystemClock.uptimeMillis();
        // A lone down event; the reselect checks use it so that the shadow TabHost's own click
        // handling does not also run.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
    }

    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Lets the drawer settle: Robolectric draws no frames, so its scroll is computed here as a frame would. */
    private boolean drawerOpen() {
        // Forty rounds of 16 ms each advance 640 ms of simulated time, enough for the drawer's
        // scroll to finish.
        for (int i = 0; i < 40; i++) {
            idleFor(16);
            activity.mDrawerLayout.computeScroll();
        }
        return activity.mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /** Taps row i of a popup's RecyclerView (the rows its adapter makes). */
    private static void tapRow(PopupWindow popup, int i, int clickId) {
        RecyclerView list = (RecyclerView) popup.getContentView();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder is created and bound to row i directly from the adapter, instead of being found
        // among laid-out children, and then the given view inside it is clicked.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, i);
        holder.itemView.findViewById(clickId).performClick();
        idle();
    }

    // ---- J3 about ----

    @Test
    public void aboutTabOpensAboutScreenAndBackClosesIt() {
        tab("关于", "", "2");
        startMain();
        tap(tabView(1));
        Intent about = nextStarted();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The about tab opens the about screen without becoming the current tab, so tab 0 stays
        // selected.
        assertEquals(0, activity.mTabHost.getCurrentTab());

        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about screen shows the version string from resources and the tab's title.
        assertEquals(screen.getString(R.string.inside_version_code),
                ((TextView) screen.findViewById(R.id.tv_code)).getText().toString());
        assertEquals("关于", ((TextView) screen.findViewById(R.id.navTitle)).getText().toString());
        screen.findViewById(R.id.ivBack).performClick();
        assertTrue(screen.isFinishing());
    }

    // ---- J4 copyright ----

    @Test
    public void copyrightBarOpensCopyrightPage() {
        startMain();
        TextView bar = (TextView) activity.findViewById(R.id.copyright);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(Constants.copyrightText, bar.getText().toString());
        bar.performClick();
        Intent page = nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertEquals(Constants.copyrightText, ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(Constants.copyrightUrl, shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void copyrightSwitchHidesTheBar() {
        // Set before startMain, because the bar's visibility is read while the screen is built.
        cfg.copyrightVisible = false;
        startMain();
        assertEquals(View.GONE, activity.findViewById(R.id.copyright).getVisibility());
    }

    // ---- J5 tabs ----

    @Test
    public void tappingTabsShowsTheirPagesAndReselectRuns() {
        tab("二", HOME + "/two", null).reselectType = "1";
        tab("三", HOME + "/three", null).reselectType = "0";
        startMain();
        assertEquals(HOME, shadowOf(webView()).getLastLoadedUrl());

        tap(tabView(1));
        assertEquals(1, activity.mTabHost.getCurrentTab());
        assertEquals(HOME + "/two", shadowOf(webView()).getLastLoadedUrl());

        // reselect type 1: reload. Only the press: Robolectric's TabHost shadow also re-selects the
        // current tab on click, which a device does not.
        assertEquals(0, shadowOf(webView()).getReloadInvocations());
        press(tabView(1));
        // One press on the already selected reload-type tab gives exactly one reload.
        assertEquals(1, shadowOf(webView()).getReloadInvocations());

        // reselect type 0: nothing loads; the title is the tab's (the page finds its tab by tab_index)
        tap(tabView(2));
        press(tabView(2));
        assertEquals(HOME + "/three", shadowOf(webView()).getLastLoadedUrl());
        // The title shown is the third tab's, even though no reload happened.
        assertEquals("三", activity.title.getText().toString());
        assertEquals(0, shadowOf(webView()).getReloadInvocations());

        // reselect type 2 (home tab): back to the tab's url after browsing away
        tap(tabView(0));
        // Browsing away and then pressing the home tab loads the tab's own url again.
        page().loadUrl(HOME + "/elsewhere");
        press(tabView(0));
        assertEquals(HOME, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void defaultTabChosenByIndexFallsBackToDefaultUrl() {
        // The tab's url is relative, and with defaultIndex 1 this tab is selected at start and
        // defaultUrl is what loads.
        tab("二", "page2.html", null).defaultUrl = HOME + "/default";
        cfg.layoutConfig.tabLayout.defaultIndex = 1;
        startMain();
        assertEquals(1, activity.mTabHost.getCurrentTab());
        assertEquals(HOME + "/default", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void tabEventsRunTheirActions() {
        // Adds twelve tabs whose events are their indexes 0 to 11, placed at tab positions 1 to
        // 12, so tab i+1 carries event i; only event 11 gets a javascript: url.
        for (int i = 0; i <= 11; i++) {
            tab("e" + i, i == 11 ? "javascript:alert('tab')" : "", String.valueOf(i));
        }
        LayoutItem sub = new LayoutItem();
        sub.title = "刷新";
        sub.menuFunction = "7";
        // List index 11 is the tab with event 10, the home item being at 0; its submenu holds one
        // reload item, function 7.
        cfg.layoutConfig.tabLayout.items.get(11).subMenu = new ArrayList<LayoutItem>();
        cfg.layoutConfig.tabLayout.items.get(11).subMenu.add(sub);
        cfg.layoutConfig.tabLayout.items.get(11).reselectType = "0";
        startMain();
        shadowOf(webView()).pushEntryToHistory(HOME + "/a");
        shadowOf(webView()).pushEntryToHistory(HOME + "/b");

        tap(tabView(1));   // 0 share: the page is asked for its share info
        assertTrue(lastJs().contains("onWebShareInfo"));
        // The camera permission is granted before the scanner tab so the scanner starts instead of
        // asking.
        shadowOf(activity).grantPermissions(android.Manifest.permission.CAMERA);
        tap(tabView(2));   // 1 scanner, its result comes back as request 1000
        assertEquals(1000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        tap(tabView(3));   // 2 about
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(tabView(7));   // 6 back
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        tap(tabView(6));   // 5 forward
        assertEquals(1, shadowOf(webView()).getGoForwardInvocations());
        tap(tabView(8));   // 7 reload
        assertEquals(1, shadowOf(webView()).getReloadInvocations());
        tap(tabView(4));   // 3 clear cache
        assertTrue(shadowOf(webView()).wasClearCacheCalled());
        tap(tabView(10));  // 9 drawer
        assertTrue(drawerOpen());
        tap(tabView(12));  // 11 the tab's script runs in the page
        assertTrue(lastJs().contains("alert('tab')"));
        tap(tabView(9));   // 8 quit asks first
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        tap(tabView(5));   // 4 open in a browser: the browser list
        Dialog browsers = ShadowDialog.getLatestDialog();
        assertTrue(browsers.isShowing());
        browsers.dismiss();
        idle();
        // None of these action tabs became the current tab; selection stays on the home tab.
        assertEquals(0, activity.mTabHost.getCurrentTab());

        tap(tabView(11));  // 10 submenu, its item runs
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        ListView rows = (ListView) menu.getContentView();
        // Row 0 is the submenu's reload item; clicking it closes the popup and raises the reload
        // count from 1 to 2.
        rows.performItemClick(rows, 0, 0);
        idle();
        assertFalse(menu.isShowing());
        assertEquals(2, shadowOf(webView()).getReloadInvocations());
    }

    // ---- J6 nav buttons ----

    @Test
    public void navButtonsRunTheirFunctions() {
        startMain();
        // left: 9 opens the drawer
        activity.findViewById(R.id.ivOpenLeft).performClick();
        assertTrue(drawerOpen());
        activity.closeLeftMenu();
        assertFalse(drawerOpen());

        // right: 12 opens the dropdown; an item runs and closes it
        activity.findViewById(R.id.share).performClick();
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        // Rows of the default dropdown: row 3 carries reload (7) and row 2 carries about (2); the
        // second tap reuses the popup object only to reach its adapter.
        tapRow(menu, 3, android.support.v4.R.id.text);   // 刷新 (7)
        assertFalse(menu.isShowing());
        assertEquals(1, shadowOf(webView()).getReloadInvocations());
        tapRow(menu, 2, android.support.v4.R.id.text);   // 关于 (2)
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void functionCodes() {
        cfg.customEvent = "javascript:custom()";
        startMain();
        View left = activity.findViewById(R.id.ivOpenLeft);
        // The code is switched on the running activity, so one left button is tried with codes 11,
        // 14, 13 and 8 without rebuilding the screen.
        activity.dynamicLeftNavigation = "11";
        left.performClick();
        assertTrue(lastJs().contains("custom()"));
        activity.dynamicLeftNavigation = "14";
        page().loadUrl(HOME + "/x");
        left.performClick();
        idle();
        // Code 14 brings the page back to the home url after it was sent elsewhere.
        assertEquals(HOME, shadowOf(webView()).getLastLoadedUrl());
        activity.dynamicLeftNavigation = "13";
        left.performClick();
        assertEquals(Constants.scanUrl, nextStarted().getStringExtra("url"));
        activity.dynamicLeftNavigation = "8";
        left.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- J7 drawer ----

    @Test
    public void drawerItemsRunTheirActions() {
        // The two new items follow the config's default drawer rows, landing at positions 6 and 7.
        cfg.layoutConfig.leftMenu.items.add(item("page", "13"));
        // actionType "x" matches none of the codes, so the item's own event, "reload", runs, and
        // the reload count goes from 1 to 2.
        cfg.layoutConfig.leftMenu.items.add(item("event", "x", "reload"));
        startMain();
        activity.openLeftMenu();
        assertTrue(drawerOpen());
        ListView list = (ListView) activity.findViewById(R.id.listView);

        click(list, 4);   // 7 reload closes the drawer
        assertEquals(1, shadowOf(webView()).getReloadInvocations());
        assertFalse(drawerOpen());
        click(list, 2);   // 2 about
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(list, 6);   // 13 the menu's page
        Intent page = nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Constants.leftMenuPageUrl, page.getStringExtra("url"));
        click(list, 7);   // else: the item's event
        assertEquals(2, shadowOf(webView()).getReloadInvocations());
        click(list, 0);   // 0 share
        assertTrue(lastJs().contains("onWebShareInfo"));
        click(list, 5);   // 8 quit
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static LayoutItem item(String title, String actionType, String event) {
        LayoutItem item = item(title, actionType);
        item.event = event;
        return item;
    }

    private static LayoutItem item(String title, String actionType) {
        LayoutItem item = new LayoutItem();
        item.type = 3;
        item.title = title;
        item.actionType = actionType;
        return item;
    }

    private static void click(ListView list, int i) {
        // Passes a row view built by the adapter along with the position; the position also serves
        // as the id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    @Test
    public void drawerAnimationModes() {
        // Each mode gets a fresh config and a new screen. Mode 0 shifts the content by the
        // drawer's width and scales it to 0.8, mode 1 shifts it at full scale, and mode 2 neither
        // shifts nor scales.
        String[] modes = {"0", "1", "2"};
        for (String mode : modes) {
            freshConfig();
            cfg.drawerAnimation = mode;
            startMain();
            activity.openLeftMenu();
            assertTrue(drawerOpen());
            View content = activity.mDrawerLayout.getChildAt(0);
            View drawer = activity.findViewById(R.id.left_menu_content);
            float shift = "2".equals(mode) ? 0f : drawer.getMeasuredWidth();
            assertEquals(mode, shift, ViewHelper.getTranslationX(content), 0.5f);
            assertEquals(mode, "0".equals(mode) ? 0.8f : 1f, ViewHelper.getScaleX(content), 0.01f);
            // Closes the screen and clears the base class's controller before the next mode's
            // startMain.
            closeApp();
            controller = null;
        }
    }

    // ---- J8 floating menu ----

    @Test
    public void floatingButtonMenuItemsRun() {
        // Function 11 runs btnJs; appended after the default float menu rows, this item is row 2,
        // after reload at row 1.
        FloatMenuItem js = new FloatMenuItem();
        js.btnText = "js";
        js.btnFunction = "11";
        js.btnJs = "BSL.hello()";
        cfg.layoutConfig.floatMenuItems.add(js);
        startMain();
        View button = activity.findViewById(R.id.suspensionRightBt);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        tapRow(menu, 1, R.id.imageView);   // 刷新 (7)
        assertFalse(menu.isShowing());
        assertEquals(1, shadowOf(webView()).getReloadInvocations());

        button.performClick();
        tapRow(latestPopup(), 2, R.id.imageView);
        // The item's script is wrapped in an immediately invoked function inside a javascript:
        // url.
        assertEquals("javascript:(!function(){BSL.hello()}())", lastJs());
    }

    // ---- J9 back and exit ----

    @Test
    public void backPopsWindowThenHistoryThenAsks() {
        startMain();
        bridge().createWindows(HOME + "/window");
        idle();
        // The new window is a child back-stack entry of the current container fragment, so back
        // pops it first.
        ContainerFragment container = (ContainerFragment) activity.getCurrentFragment();
        assertEquals(1, container.getChildFragmentManager().getBackStackEntryCount());
        assertEquals(HOME + "/window", page().getUrl());
        activity.onBackPressed();
        idle();
        assertEquals(0, container.getChildFragmentManager().getBackStackEntryCount());
        assertEquals(HOME, page().getUrl());

        shadowOf(webView()).setCanGoBack(true);
        // With history available, back tells the page onBack() and also moves the web view back
        // one entry.
        activity.onBackPressed();
        assertTrue(lastJs().contains("onBack()"));
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());

        shadowOf(webView()).setCanGoBack(false);
        // The first back press with no history shows no dialog; only the second opens the quit
        // dialog.
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
    }

    @Test
    public void exitModeOneSaysPressAgain() {
        // With exit mode "1", a toast replaces the dialog, and a second press within 2 s exits.
        cfg.exitMode = "1";
        startMain();
        shadowOf(webView()).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertExits(() -> activity.onBackPressed());   // pressed again within 2 s
        assertTrue(activity.isFinishing());
    }


    @Test
    public void quitConfirmedEndsTheApp() {
        startMain();
        activity.quit();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        // Walks the dialog's view tree, content, then its first child, then that child's second
        // child, to reach the button row; button 1 is the confirm button.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) quit.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("确定", ((TextView) buttons.getChildAt(1)).getText().toString());
        assertExits(() -> buttons.getChildAt(1).performClick());
        assertTrue(activity.isFinishing());
        // Confirming finishes the activity and also kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void homeAndMenuKeysReachThePage() {
        startMain();
        // A close-system-dialogs broadcast with reason "homekey" reaches the page as onHome; the
        // menu key and the "recentapps" reason both give onTask.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertEquals("javascript:onHome();", lastJs());
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals("javascript:onTask();", lastJs());
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertEquals("javascript:onTask();", lastJs());
    }
}
