/*
 * Per-page override settings matched by url: navigation bar title and colors, left and right
 * buttons as a function code plus image, tab bar color and state, and a refresh switch. Every
 * value, colors and states included, is a string, and the class has getters only.
 */
package com.telvolio.webapp.uiconfig;

/**
 * 一个页面(按 url 匹配)的导航栏、tab 栏与刷新设置
 */
public class PartItem {
    private String url;
    private String title;
    private String titleColor;
    private String navBarColor;
    private String navState;
    private String leftFunction;   // "-2": 恢复配置中的按钮
    private String leftImage;
    private String rightFunction;
    private String rightImage;
    private String tabBarColor;
    private String tabState;
    private String refreshEnable;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getNavBarColor() {
        return navBarColor;
    }

    public String getNavState() {
        return navState;
    }

    public String getLeftFunction() {
        return leftFunction;
    }

    public String getLeftImage() {
        return leftImage;
    }

    public String getRightFunction() {
        return rightFunction;
    }

    public String getRightImage() {
        return rightImage;
    }

    public String getTabBarColor() {
        return tabBarColor;
    }

    public String getTabState() {
        return tabState;
    }

    public String getRefreshEnable() {
        return refreshEnable;
    }
}
