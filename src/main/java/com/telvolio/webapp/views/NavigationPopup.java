/*
 * Popup list for the navigation bar's drop-down menu. It is built from the left menu config when
 * one is given, and from the right one otherwise.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telvolio.webapp.adapter.LeftItemAdapter;
import com.telvolio.webapp.uiconfig.LeftMenuConfig;

/**
 * 导航栏左/右按钮的下拉菜单，点击菜单项由 context（FloatMenuView）执行
 */
public class NavigationPopup extends PopupWindow {

    public NavigationPopup(Context context, LeftMenuConfig leftMenu, LeftMenuConfig rightMenu) {
        super(context);
        LeftMenuConfig menu = leftMenu != null ? leftMenu : rightMenu;
        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(new LeftItemAdapter(context, menu.getItems(), menu.getTextColor(), null));
        setContentView(listView);
        // One third of the screen width (360 pixels on a 1080-pixel screen) and as tall as its
        // items.
        setWidth(context.getResources().getDisplayMetrics().widthPixels / 3);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC333333")));
        // Focusable and touchable outside, so tapping elsewhere or pressing back closes it.
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
