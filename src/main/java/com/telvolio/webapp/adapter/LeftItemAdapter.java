/*
 * RecyclerView adapter for the left menu. Each row shows a LayoutItem's title, centred, with an
 * optional text size and a shared text colour. A row tap sends the item to the hosting context,
 * which must implement FloatMenuView. The backgroundColor argument tints each row's divider view,
 * not the row itself.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.views.FloatMenuView;

import java.util.List;

public class LeftItemAdapter extends RecyclerView.Adapter<LeftItemAdapter.LeftItemViewHolder> {

    private FloatMenuView listener;

    private Context context;

    private List<LayoutItem> items;

    private String textColor;

    private String backgroundColor;

    static class LeftItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View dividerView;

        public LeftItemViewHolder(View itemView) {
            super(itemView);
            // The title is found by the support library's generic "text" id, so the left_item
            // layout must give its TextView that id.
            titleView = (TextView) itemView.findViewById(android.support.v4.R.id.text);
            dividerView = itemView.findViewById(R.id.ivDivider);
        }
    }

    public LeftItemAdapter(Context context, List<LayoutItem> items, String textColor, String backgroundColor) {
        this.context = context;
        this.items = items;
        // A context that does not implement FloatMenuView makes this cast throw
        // ClassCastException.
        listener = (FloatMenuView) context;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public LeftItemAdapter.LeftItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.left_item, parent, false);
        return new LeftItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LeftItemAdapter.LeftItemViewHolder holder, final int position) {
        // The item is captured as final, so the click listener below sends the item that was bound
        // to this holder.
        final LayoutItem item = items.get(position);
        if (!TextUtils.isEmpty(item.getTextSize())) {
            // setTextSize(float) uses sp, so "14" gives 14sp. A value that is not a number throws
            // NumberFormatException.
            holder.titleView.setTextSize(Float.parseFloat(item.getTextSize()));
        }
        if (!TextUtils.isEmpty(textColor)) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything it cannot parse.
            holder.titleView.setTextColor(Color.parseColor(textColor));
        }
        holder.titleView.setGravity(Gravity.CENTER);
        holder.titleView.setText(item.getTitle());
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (listener != null) {
                    listener.menuItemClick(item);
                }
            }
        });
        if (!TextUtils.isEmpty(backgroundColor)) {
            // The divider is only recoloured when a background colour was given; otherwise it
            // keeps its colour from the layout.
            holder.dividerView.setBackgroundColor(Color.parseColor(backgroundColor));
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return items == null ? 0 : items.size();
    }
}
