/*
 * Root of the layout configuration: a bottom tab bar, left and right menus that share the
 * LeftMenuConfig type, and floating menu items. These fields have no defaults, so any field left
 * unset stays null.
 */
package com.telvolio.webapp.uiconfig;

import com.telvolio.webapp.modes.FloatMenuItem;

import java.util.List;

/**
 * 界面布局配置: 底部 tab、左右导航下拉菜单(左菜单也是抽屉菜单)、悬浮菜单
 */
public class LayoutConfig {
    public TabLayout tabLayout;
    public LeftMenuConfig leftMenu;
    public LeftMenuConfig rightMenu;
    public List<FloatMenuItem> floatMenuItems;

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public LeftMenuConfig getLeftMenu() {
        return leftMenu;
    }

    public LeftMenuConfig getRightMenu() {
        return rightMenu;
    }

    public List<FloatMenuItem> getFloatMenuItems() {
        return floatMenuItems;
    }
}
