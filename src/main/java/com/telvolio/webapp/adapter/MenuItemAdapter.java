/*
 * Base for list adapters. Data is swapped in with setData, and each row is inflated once from
 * layoutId. The row is then reused through the ViewHolder kept in its tag, and subclasses only
 * fill a row in convert.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：layoutId 为列表项布局，子类在 convert 中绑定数据
 */
public abstract class MenuItemAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> data;
    private final int layoutId;

    public MenuItemAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be attached before setData is called.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        // Only positions below getCount are asked for, so data is non-null whenever this runs.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        } else {
            // A reused row always carries a ViewHolder tag, because the ViewHolder constructor
            // sets it when the row is first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    protected abstract void convert(ViewHolder helper, T item);
}
