/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves.
 * The refresh layout as the app's OnRefreshListener sees it.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here, unlike the library's interface with finishRefresh.
 */
public interface RefreshLayout {
}
