/*
 * Lists the shell actions a page can trigger through the bridge. These cover image clicks, step
 * count and fingerprint requests, screen orientation, back navigation, pull-to-refresh, and
 * navigation, tab and status bar styling. They also cover left and right nav buttons, opening
 * another browser, and drawer and left menu control. Arguments are strings except the boolean of
 * controlBottomTabLayout.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * Bridge(local_telvolio_obj) 调用页面外壳的回调
 */
public interface WebViewJavaScripteCallback {
    void onImageClick(String data);

    void onStepNum(String callback);

    void onFingerprint(String callback);

    void onCreenOrientation(String mode);

    void onHideState(String state);

    void onJsRefreshEnable(String enable, String isLong);

    void onHistoryBack();

    void onJsNavBarAlpha(String alpha, String type);

    void onJsTitleName(String title, String color);

    void onJsTabbarAlpha(String alpha, String type);

    void onSetStateBarColor(String color, String type);

    void onAwakeOtherBrowser(String url);

    void controlNavLeftMenu(String function, String imgUrl, String callback);

    void controlNavRightMenu(String function, String imgUrl, String callback);

    void controlNavigatorLayout(String state, String isLong);

    void onTabBarColor(String color, String type);

    void controlBottomTabLayout(boolean isOn, String mode, String isLong);

    void onSetDrawerLayout(String mode);

    void controlLeftMenuLayout(String url);
}
