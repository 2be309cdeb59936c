/*
 * Lazily creates one Handler bound to the main Looper and caches it; worker threads post Runnables
 * through it to reach the UI thread.
 */
package com.telvolio.webapp.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler
 */
public class MainThreadHandler {
    private static Handler handler;

    public static Handler getInstance() {
        // 主 Looper 变了(例如宿主重建)时重新创建
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
