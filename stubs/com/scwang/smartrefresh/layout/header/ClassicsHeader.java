/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves.
 * A plain header: one line of text telling the pull state, shown above the content.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text only; the library's header also shows arrow, progress and update time.
 */
public class ClassicsHeader extends LinearLayout {

    private TextView title;

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        setMinimumHeight(height);
        title = new TextView(context);
        title.setTextColor(Color.GRAY);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setText("下拉可以刷新");
    }

    /** 头部背景色 */
    public void setHeaderBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /** 当前状态文字(由 SmartRefreshLayout 设置) */
    public void setText(CharSequence text) {
        title.setText(text);
    }
}
