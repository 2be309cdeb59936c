/*
 * Callback for menu clicks, with one overload for LayoutItem entries and one for FloatMenuItem
 * entries.
 */
package com.telvolio.webapp.views;

import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.uiconfig.LayoutItem;

/**
 * 菜单项点击回调：导航下拉菜单、tab 子菜单的 LayoutItem，悬浮菜单的 FloatMenuItem
 */
public interface FloatMenuView {

    void menuItemClick(LayoutItem item);

    void menuItemClick(FloatMenuItem item);
}
