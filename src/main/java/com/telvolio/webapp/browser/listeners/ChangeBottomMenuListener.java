/*
 * Callback that takes the bottom menu item a page asks to change.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.modes.BottomMenuItemModel;

/**
 * 页面通过JS修改底部菜单项
 */
public interface ChangeBottomMenuListener {
    void changeBottomMenu(BottomMenuItemModel menuItem);
}
