/*
 * Holds the item list and text color of one menu; the list starts empty rather than null, and the
 * text is white until overwritten.
 */
package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单配置: 抽屉菜单与导航栏下拉菜单
 */
public class LeftMenuConfig {
    public List<LayoutItem> items = new ArrayList<LayoutItem>();
    public String textColor = "#FFFFFF";

    public List<LayoutItem> getItems() {
        return items;
    }

    public String getTextColor() {
        return textColor;
    }
}
