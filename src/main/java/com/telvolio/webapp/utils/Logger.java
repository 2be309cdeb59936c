/*
 * Thin wrappers around android.util.Log. Every method except info logs at debug level, and every
 * method except the two-argument log uses the tag "webapp". String.valueOf logs a null message as
 * the text "null".
 */
package com.telvolio.webapp.utils;

import android.util.Log;

/**
 * 日志
 */
public class Logger {
    private static final String TAG = "webapp";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
