/*
 * Page-supplied JSON describing changes to one bottom menu tab, read through getters only. The
 * numeric fields start at -1 and keep it when the JSON omits them, so callers can tell an absent
 * value from 0; string fields are null when absent.
 */
package com.telvolio.webapp.modes;

/**
 * 页面修改底部菜单项的 JSON; 数字为 -1 表示未给
 */
public class BottomMenuItemModel {
    private int itemId = -1;        // 要修改的 tab
    private int selectId = -1;      // 修改后选中的 tab
    private String title;
    private String name;
    private int fontSize = -1;
    private String colorDefault;
    private String colorSelect;
    private String imageDefault;
    private String imageSelect;
    private String style;           // "1": 图标和文字, "2": 只有图标, "3": 只有文字
    private String url;
    private String function;
    private String clickEvent;

    public int getItemId() {
        return itemId;
    }

    public int getSelectId() {
        return selectId;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getColorDefault() {
        return colorDefault;
    }

    public String getColorSelect() {
        return colorSelect;
    }

    public String getImageDefault() {
        return imageDefault;
    }

    public String getImageSelect() {
        return imageSelect;
    }

    public String getStyle() {
        return style;
    }

    public String getUrl() {
        return url;
    }

    public String getFunction() {
        return function;
    }

    public String getClickEvent() {
        return clickEvent;
    }
}
