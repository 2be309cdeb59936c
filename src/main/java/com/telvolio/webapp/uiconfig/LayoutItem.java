/*
 * Entry type shared by every menu in the layout configuration, so one item can carry text, icons,
 * a target url and several action codes at once. subMenu nests the same type recursively. Fields
 * are public and stay null, or 0 for type, until set, and only url, name and event have setters.
 */
package com.telvolio.webapp.uiconfig;

import java.util.List;

/**
 * 菜单项: 底部 tab、抽屉菜单、导航栏下拉菜单与 tab 子菜单共用
 */
public class LayoutItem {
    public int type;               // 1: 图标和文字, 2: 只有图标, 3: 只有文字
    public String title;
    public String titleText;       // 页面标题
    public String url;
    public String defaultUrl;
    public String iconDefault;
    public String iconSelect;
    public String icon;
    public String moreIcon;
    public String event;           // tab 点击的功能码, js 改菜单时的 function/clickEvent 也写在这里
    public String reselectType;    // 再次点击: "0" 不操作, "1" 刷新, "2" 回主页
    /**
     * Children use this same type, so a sub-menu can nest again; the field is null unless set.
     */
    public List<LayoutItem> subMenu;
    public String menuFunction;    // 下拉菜单的功能码
    public String actionType;      // 抽屉菜单的功能码
    public String dividerColor;
    public String gravity;
    public String textSize;
    public String name;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public String getIconDefault() {
        return iconDefault;
    }

    public String getIconSelect() {
        return iconSelect;
    }

    public String getIcon() {
        return icon;
    }

    public String getMoreIcon() {
        return moreIcon;
    }

    public String getEvent() {
        return event;
    }

    public String getReselectType() {
        return reselectType;
    }

    public List<LayoutItem> getSubMenu() {
        return subMenu;
    }

    public String getMenuFunction() {
        return menuFunction;
    }

    public String getActionType() {
        return actionType;
    }

    public String getDividerColor() {
        return dividerColor;
    }

    public String getGravity() {
        return gravity;
    }

    public String getTextSize() {
        return textSize;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes event, the same field that setClickEvent writes, so whichever of the two runs last
     * decides the code that getEvent returns.
     */
    public void setFunction(String function) {
        this.event = function;
    }

    public void setClickEvent(String clickEvent) {
        this.event = clickEvent;
    }
}
