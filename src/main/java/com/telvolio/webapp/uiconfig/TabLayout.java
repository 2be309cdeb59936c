/*
 * Bottom tab bar settings whose defaults hold until overwritten: an empty item list, the first tab
 * selected, a 50 dp bar, and separate background and text colors for default and selected tabs.
 * Sizes and colors are strings, so a reader must parse them before use.
 */
package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部 tab 栏配置
 */
public class TabLayout {
    public List<LayoutItem> items = new ArrayList<LayoutItem>();
    /**
     * Position in items; 0 is the first tab.
     */
    public int defaultIndex = 0;
    public String height = "50";                  // dp
    public String fontSize = "12";
    public String backgroundColorDefault = "#FFFFFF";
    public String backgroundColorSelect = "#F5F5F5";
    public String textColorDefault = "#666666";
    public String textColorSelect = "#3F51B5";
    public String tabBarColor = "#FFFFFF";

    public List<LayoutItem> getItems() {
        return items;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    public String getHeight() {
        return height;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getBackgroundColorDefault() {
        return backgroundColorDefault;
    }

    public String getBackgroundColorSelect() {
        return backgroundColorSelect;
    }

    public String getTextColorDefault() {
        return textColorDefault;
    }

    public String getTextColorSelect() {
        return textColorSelect;
    }

    public String getTabBarColor() {
        return tabBarColor;
    }
}
