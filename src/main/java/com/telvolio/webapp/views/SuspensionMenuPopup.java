/*
 * Popup grid of floating-menu items that spans 80% of the screen width.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telvolio.webapp.adapter.FloatMenuAdapter;
import com.telvolio.webapp.modes.FloatMenuItem;

import java.util.List;

/**
 * 悬浮按钮弹出的菜单，每行最多 4 项；点击菜单项由 context（FloatMenuView）执行
 */
public class SuspensionMenuPopup extends PopupWindow {

    public SuspensionMenuPopup(Context context, List<FloatMenuItem> menuItems) {
        super(context);
        // At most four columns: 6 items give 4 columns over two rows, and 2 items give 2 columns.
        // A null or empty list gets 1 column, since the grid needs a span count of at least one.
        int columns = menuItems == null || menuItems.isEmpty() ? 1 : Math.min(menuItems.size(), 4);
        RecyclerView gridView = new RecyclerView(context);
        gridView.setLayoutManager(new GridLayoutManager(context, columns));
        gridView.setAdapter(new FloatMenuAdapter(context, menuItems));
        setContentView(gridView);
        // The product is truncated to an int, so a 1080-pixel screen gives 864.
        setWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EEFFFFFF")));
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
