/*
 * Callback that receives the current network type as a string.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * 网络类型变化监听
 */
public interface NetChangeListeners {
    void onNetType(String type);
}
