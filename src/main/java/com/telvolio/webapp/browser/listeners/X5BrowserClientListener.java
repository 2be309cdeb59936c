/*
 * The same load callbacks as the system WebView listener, typed for X5Browser: before start,
 * started with favicon, ready, and error with code.
 */
package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.x5.X5Browser;

/**
 * X5 页面加载状态监听
 */
public interface X5BrowserClientListener {
    void pageErrorListener(X5Browser browser, String url, int code);

    void pageReadyListener(X5Browser browser, String url);

    void pageStartedListener(X5Browser browser, String url, Bitmap favicon);

    void pageBeforeStartListeners(X5Browser browser, String url);
}
