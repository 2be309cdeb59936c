/*
 * RecyclerView adapter for the floating menu. Each row shows an item's drawable, looked up by
 * name, and its label. Taps on the icon go to the hosting context, which must implement
 * FloatMenuView. The item list is held by reference, so the caller's changes to it show after the
 * adapter is notified.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.views.FloatMenuView;

import java.util.List;

// 悬浮菜单适配器
public class  FloatMenuAdapter extends RecyclerView.Adapter<FloatMenuAdapter.FloatMenuViewHolder> {

    /**
     * The constructor casts the context to this type, so a context that does not implement
     * FloatMenuView throws ClassCastException there.
     */
    private FloatMenuView listener;

    private Context context;

    private List<FloatMenuItem> menuItems;

    static class FloatMenuViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView labelView;

        public FloatMenuViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.imageView);
            labelView = (TextView) itemView.findViewById(R.id.textView);
        }
    }

    public FloatMenuAdapter(Context context, List<FloatMenuItem> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
        listener = (FloatMenuView) context;
    }

    @Override
    public FloatMenuAdapter.FloatMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.float_menu_item, parent, false);
        return new FloatMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FloatMenuAdapter.FloatMenuViewHolder holder, final int position) {
        // 按钮图片
        int iconResId = ResourceUtils.getDrawableId(context, menuItems.get(position).getBtnImage());
        // When no drawable matches the name, the icon view is left as it is.
        if (iconResId != ResourceUtils.NOT_FOUND) {
            holder.iconView.setImageResource(iconResId);
        }
        // 绑定事件监听
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (listener != null) {
                    listener.menuItemClick(menuItems.get(position));
                }
            }
        });
        // An empty or null label leaves the text view as it is.
        if (!TextUtils.isEmpty(menuItems.get(position).getBtnText())) {
            holder.labelView.setText(menuItems.get(position).getBtnText());
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return menuItems == null ? 0 : menuItems.size();
    }
}
