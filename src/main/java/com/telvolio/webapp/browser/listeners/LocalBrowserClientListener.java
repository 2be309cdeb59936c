/*
 * Load callbacks for a LocalBrowser: before start, started with favicon, ready, and error with its
 * code. Each is given the browser and the url.
 */
package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.local.LocalBrowser;

/**
 * 系统 WebView 页面加载状态监听
 */
public interface LocalBrowserClientListener {
    void pageErrorListener(LocalBrowser browser, String url, int code);

    void pageReadyListener(LocalBrowser browser, String url);

    void pageStartedListener(LocalBrowser browser, String url, Bitmap favicon);

    void pageBeforeStartListeners(LocalBrowser browser, String url);
}
