package com.telvolio.webapp.browser.listeners;

/**
 * 网页滑动监听: targetY 为滑动距离, cancel 为手指抬起
 */
public interface WebTouchLisetner {
    /**
     * targetY is the scroll distance, and cancel is true when the finger lifts.
     */
    void onTouchMoveWithCancel(float targetY, boolean cancel);
}
