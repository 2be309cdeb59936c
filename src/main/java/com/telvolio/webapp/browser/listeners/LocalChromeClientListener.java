/*
 * Callbacks for a LocalBrowser's load progress and received page title, each given the browser.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.browser.local.LocalBrowser;

/**
 * 系统 WebView 加载进度与标题监听
 */
public interface LocalChromeClientListener {
    void pageProgressListener(LocalBrowser browser, int progress);

    void receivedTitleListener(LocalBrowser browser, String title);
}
