/*
 * Implemented by the host to receive the title, content and image a page sends.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * webToNavite 对象回调: 页面提供分享信息
 */
public interface WebJsToNativeCallback {
    void onWebShareInfo(String title, String content, String image);
}
