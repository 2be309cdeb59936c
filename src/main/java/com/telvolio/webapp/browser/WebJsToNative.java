/*
 * Exposes onWebShareInfo to page JavaScript through @JavascriptInterface. It forwards the title,
 * content and image to the callback and drops the call when no callback was given.
 */
package com.telvolio.webapp.browser;

import android.webkit.JavascriptInterface;

import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;

/**
 * 注入网页的 webToNavite 对象: 页面把分享信息(标题、内容、图片)交给原生
 */
public class WebJsToNative {

    private final WebJsToNativeCallback callback;

    public WebJsToNative(WebJsToNativeCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void onWebShareInfo(String title, String content, String image) {
        if (callback != null) {
            callback.onWebShareInfo(title, content, image);
        }
    }
}
