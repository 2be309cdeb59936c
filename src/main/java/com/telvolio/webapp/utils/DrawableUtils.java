/*
 * Builds two-state tab visuals (selected and default) as background drawables, text colour lists
 * and icon drawables. StateListDrawable and ColorStateList use the first state set that matches,
 * so SELECTED is always placed before DEFAULT, whose empty set matches every state.
 * createIconDrawable resolves icon names through ResourceUtils and leaves out any state whose name
 * is not found.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

/**
 * 选中/默认两态的 Drawable 与颜色 (Tab 用, 选中态为 state_selected)
 */
public class DrawableUtils {
    private static final int[] SELECTED = new int[]{android.R.attr.state_selected};
    /**
     * An empty state set matches any state, so it has to come after SELECTED or the selected state
     * would never show.
     */
    private static final int[] DEFAULT = new int[]{};

    // 背景色: 默认色与选中色
    public static Drawable createStateDrawable(int colorDefault, int colorSelect) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(SELECTED, new ColorDrawable(colorSelect));
        drawable.addState(DEFAULT, new ColorDrawable(colorDefault));
        return drawable;
    }

    // 文字颜色: 默认色与选中色
    public static ColorStateList createColorStateList(int colorDefault, int colorSelect) {
        // The two arrays are parallel: index 0 pairs SELECTED with colorSelect, and index 1 pairs
        // DEFAULT with colorDefault.
        return new ColorStateList(new int[][]{SELECTED, DEFAULT}, new int[]{colorSelect, colorDefault});
    }

    // 图标: 默认与选中两张 drawable(按资源名); 名字找不到的一态不加
    public static Drawable createIconDrawable(Context context, String iconDefault, String iconSelect) {
        StateListDrawable drawable = new StateListDrawable();
        // Looked up as a drawable first, then as a mipmap.
        int selectId = ResourceUtils.getResourceId(context, iconSelect);
        int defaultId = ResourceUtils.getResourceId(context, iconDefault);
        if (selectId != ResourceUtils.NOT_FOUND) {
            drawable.addState(SELECTED, ContextCompat.getDrawable(context, selectId));
        }
        // If the default name is not found, an unselected tab shows no icon.
        if (defaultId != ResourceUtils.NOT_FOUND) {
            drawable.addState(DEFAULT, ContextCompat.getDrawable(context, defaultId));
        }
        return drawable;
    }
}
