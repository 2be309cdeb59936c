/*
 * Popup list of a tab's sub-menu that shows each item's title. A click closes the popup and hands
 * the item to the context as a FloatMenuView.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.adapter.MenuItemAdapter;
import com.telvolio.webapp.adapter.ViewHolder;
import com.telvolio.webapp.uiconfig.LayoutItem;

import java.util.List;

/**
 * tab 的子菜单，宽度与一个 tab 相同；点击子项关闭菜单并交给 context（FloatMenuView）执行
 */
public class MenuPopupWindow extends PopupWindow {

    /**
     * The context must implement FloatMenuView, because the click handler casts it; otherwise the
     * first click throws ClassCastException.
     */
    public MenuPopupWindow(final Context context, List<LayoutItem> subMenu, int tabCount) {
        super(context);
        final MenuItemAdapter<LayoutItem> adapter = new MenuItemAdapter<LayoutItem>(context, R.layout.left_item) {
            @Override
            protected void convert(ViewHolder helper, LayoutItem item) {
                helper.setText(android.support.v4.R.id.text, item.getTitle());
            }
        };
        adapter.setData(subMenu);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the item is handed on, so it is already gone when
                // menuItemClick runs.
                dismiss();
                ((FloatMenuView) context).menuItemClick(adapter.getItem(position));
            }
        });
        setContentView(listView);
        // Width is the screen width divided by the tab count, e.g. 1080 / 4 = 270 pixels. Math.max
        // turns a count of 0 into 1, so there is no division by zero and the popup takes the full
        // width.
        setWidth(context.getResources().getDisplayMetrics().widthPixels / Math.max(tabCount, 1));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC333333")));
        // Focusable, with outside touches enabled, so a tap elsewhere or the back key closes the
        // popup.
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
