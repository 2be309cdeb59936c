/*
 * Drives the page-facing bridge object from the main screen and checks what each call changes in
 * the app's chrome. This covers the top and bottom bars, the drawer and its lock mode, button
 * functions, colours, transparency, the title, the status bar, orientation, pull-to-refresh, a
 * tab's contents and hide-on-scroll. Arguments in a bad form must leave the earlier state in
 * place. Features switched off in AppConfig answer with a toast instead.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.config.Constants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** J14: a page changes the app's bars, drawer, title, refresh and tabs through local_telvolio_obj. */
public class BridgeChromeTest extends AppTestBase {

    /**
     * Moves the main looper clock forward by ms and runs every task due by then, including delayed
     * ones that idle() alone would not reach.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Robolectric draws no frames: the drawer's scroller is stepped by hand
    private boolean drawerSettled() {
        // 40 steps of 16 ms give the drawer 640 ms of simulated time, with computeScroll moving
        // its scroller at each step.
        for (int i = 0; i < 40; i++) {
            idleFor(16);
            activity.mDrawerLayout.computeScroll();
        }
        return activity.mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    private int background(View view) {
        // Works only while the view's background is a ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private View tab(int i) {
        return activity.mTabHost.getTabWidget().getChildTabViewAt(i);
    }

    @Test
    public void pageHidesAndShowsNavAndTabBars() {
        startMain();
        bridge().controllNavigateLayout("0", "0");
        // The one-second wait lets any delayed hide or show work finish before visibility is read.
        idleFor(1000);
        assertEquals(View.GONE, activity.mNavigateLayout.getVisibility());
        // The activity's flag must also record that the page hid the bar.
        assertTrue(activity.jsNavCallGone);

        bridge().controllNavigateLayout("1", "0");
        idleFor(1000);
        assertEquals(View.VISIBLE, activity.mNavigateLayout.getVisibility());

        // "0" toggles the tab bar: the first call hides it and the second shows it again. "1" then
        // hides it from the visible state.
        bridge().controlBottomTabLayout("0", "0");
        idleFor(1000);
        assertEquals(View.GONE, activity.mTabHost.getVisibility());
        bridge().controlBottomTabLayout("0", "0");
        idleFor(1000);
        assertEquals(View.VISIBLE, activity.mTabHost.getVisibility());
        bridge().controlBottomTabLayout("1", "0");
        idleFor(1000);
        assertEquals(View.GONE, activity.mTabHost.getVisibility());
    }

    @Test
    public void pageOpensDrawerAndSetsItsSlideMode() {
        startMain();
        // "1" opens the drawer and "0" closes it; each check waits for the slide to settle first.
        bridge().controlLeftMenuLayout("1");
        assertTrue(drawerSettled());
        bridge().controlLeftMenuLayout("0");
        assertFalse(drawerSettled());

        // controlSlide "1" locks the left drawer closed, and "2" unlocks it again.
        bridge().controlSlide("1");
        idle();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.mDrawerLayout.getDrawerLockMode(Gravity.LEFT));
        bridge().controlSlide("2");
        idle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.mDrawerLayout.getDrawerLockMode(Gravity.LEFT));
    }

    @Test
    public void pageSetsNavButtonFunctions() {
        startMain();
        // Function code "2" shows the left button and makes a click on it open AboutActivity.
        bridge().ctrlNavLeftBtnFun("2", "", "");
        idle();
        assertEquals(View.VISIBLE, activity.mLeftMenu.getVisibility());
        activity.mLeftMenu.performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // 不是功能码: 按钮隐藏
        bridge().ctrlNavRightBtnFun("share", "", "");
        idle();
        assertEquals(View.GONE, activity.share.getVisibility());
    }

    @Test
    public void pageColoursBarsOnlyWithHexColours() {
        startMain();
        // Both bars start from known colours, so a rejected value below would show up as a change.
        bridge().navbarColor("#FF0000", "0");
        bridge().tabbarColor("#00FF00", "0");
        idle();
        assertEquals(Color.RED, background(activity.mNavigateLayout));
        assertEquals(Color.GREEN, background(tab(0)));

        // 不是 #RRGGBB 的颜色不用
        bridge().navbarColor("blue", "0");
        // Color.parseColor would read this eight-digit value as opaque blue, so a nav bar that
        // stays red shows the value was refused.
        bridge().navbarColor("#FF0000FF", "0");
        bridge().tabbarColor("", "0");
        idle();
        assertEquals(Color.RED, background(activity.mNavigateLayout));
        assertEquals(Color.GREEN, background(tab(0)));
    }

    @Test
    public void pageSetsBarAlphaFromFractions() {
        startMain();
        // Alpha is the fraction times 255: 0.5 gives 127.5, which must come out as 128, and 0.2
        // gives 51.
        bridge().setNavBarAlpha("0.5", "0");
        bridge().setTabbarAlpha(".2", "0");
        idle();
        assertEquals(128, activity.mNavigateLayout.getBackground().getAlpha());
        assertEquals(51, tab(0).getBackground().getAlpha());

        // 不是 0..1 的数字不用; 开关为 "1" 时页面不能改
        bridge().setNavBarAlpha("abc", "0");
        bridge().setNavBarAlpha("2", "0");
        // The switch is set on the shared config instance, which AppTestBase clears after each
        // test.
        AppConfig.getInstance(activity).tabbarAlphaSwitch = "1";
        bridge().setTabbarAlpha("1", "0");
        idle();
        assertEquals(128, activity.mNavigateLayout.getBackground().getAlpha());
        assertEquals(51, tab(0).getBackground().getAlpha());
    }

    @Test
    public void pageSetsTitleStatusBarAndOrientation() {
        startMain();
        // The height of barHeight's layout is recorded before any change, so later checks can see
        // it come back unchanged.
        int bar = activity.barHeight.getLayoutParams().height;
        TextView title = (TextView) activity.findViewById(R.id.navTitle);
        // The first argument is the text colour and the second is the title.
        bridge().setTitleName("#FF0000", "订单");
        idle();
        assertEquals("订单", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());

        // After hiding, Constants holds "0" and the decor view carries exactly this set of
        // visibility flags. Showing the bar again replaces them with the second set.
        bridge().hideStateBar("0", "1");
        idle();
        assertEquals("0", Constants.hiddenStateBarValue);
        assertEquals(5380, activity.getWindow().getDecorView().getSystemUiVisibility());
        bridge().hideStateBar("1", "0");
        idle();
        assertEquals(1536, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(bar, activity.barHeight.getLayoutParams().height);

        // "2" requests landscape. The two configuration changes then rotate the activity there and
        // back, and afterwards the bar height must match the recorded value.
        bridge().setScreenOrientation("2");
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(turned);
        assertEquals(bar, activity.barHeight.getLayoutParams().height);
    }

    @Test
    public void pageTurnsPullToRefreshOffAndOn() {
        startMain();
        // enableRefresh is read by reflection from the refresh view inside the page's root view.
        View refresh = page().getRootView().findViewById(R.id.refreshLayout);
        bridge().downRefresh("0", "0");
        assertFalse((Boolean) ReflectionHelpers.getField(refresh, "enableRefresh"));
        bridge().downRefresh("1", "0");
        assertTrue((Boolean) ReflectionHelpers.getField(refresh, "enableRefresh"));
        // 空参数不改
        bridge().downRefresh("", "0");
        assertTrue((Boolean) ReflectionHelpers.getField(refresh, "enableRefresh"));
    }

    @Test
    public void pageChangesATab() {
        startMain();
        // itemId picks a tab by position, and the title replaces that tab's label.
        bridge().setBottomMenu("{\"itemId\":0,\"title\":\"商城\",\"style\":\"3\"}");
        idle();
        TextView tabTitle = (TextView) tab(0).findViewById(R.id.tab_title);
        assertEquals("商城", tabTitle.getText().toString());

        // 不存在的下标不改
        bridge().setBottomMenu("{\"itemId\":-1,\"title\":\"x\"}");
        bridge().setBottomMenu("{\"itemId\":5,\"title\":\"x\"}");
        // An empty payload must also leave the label alone.
        bridge().setBottomMenu("");
        idle();
        assertEquals("商城", tabTitle.getText().toString());
    }

    @Test
    public void pageLetsBarsHideOnScroll() {
        startMain();
        // "1" lets each bar hide when the page scrolls; a move of -200 then hides both.
        bridge().controlNavBarHide("1");
        bridge().controlTabBarHide("1");
        page().onTouchMoveWithCancel(-200, false);
        idleFor(1000);
        assertEquals(View.GONE, activity.mNavigateLayout.getVisibility());
        assertEquals(View.GONE, activity.mTabHost.getVisibility());

        // The +200 move comes first, and then the nav switch goes to "0". The nav bar must end up
        // visible even though -200 is repeated.
        page().onTouchMoveWithCancel(200, false);
        bridge().controlNavBarHide("0");
        page().onTouchMoveWithCancel(-200, false);
        idleFor(1000);
        assertEquals(View.VISIBLE, activity.mNavigateLayout.getVisibility());
    }

    @Test
    public void switchedOffFeaturesAnswerWithTheirMessage() {
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        // The flags are set on the application's config before the main screen starts, so the
        // screen is built with these features off.
        config.navigatorLayoutEnabled = false;
        config.screenOrientationEnabled = false;
        config.downRefreshEnabled = false;
        config.bottomTabEnabled = false;
        startMain();

        bridge().controllNavigateLayout("0", "0");
        assertEquals("您没有开通此功能哦", ShadowToast.getTextOfLatestToast());
        bridge().setScreenOrientation("2");
        assertEquals("您没有开通此功能哦", ShadowToast.getTextOfLatestToast());
        bridge().downRefresh("0", "0");
        assertEquals("您没有开启此功能", ShadowToast.getTextOfLatestToast());
        bridge().setBottomMenu("{\"itemId\":0}");
        assertEquals("请开启菜单栏功能", ShadowToast.getTextOfLatestToast());
        idle();
        // The refused hide call must leave the nav bar visible.
        assertEquals(View.VISIBLE, activity.mNavigateLayout.getVisibility());
    }
}
