/*
 * Navigation dropdown config: a list of menu entries, each exposing only a numeric id that selects
 * the action.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 导航下拉菜单
 */
public class NavMenuConfig {
    private List<NavigtionMenu> navigtionMenu;

    public List<NavigtionMenu> getNavigtionMenu() {
        return navigtionMenu;
    }

    public static class NavigtionMenu {
        private int id;             // 100: 分享, 200: 扫一扫

        public int getId() {
            return id;
        }
    }
}
