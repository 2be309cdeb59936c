/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** 下拉刷新触发时回调 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
