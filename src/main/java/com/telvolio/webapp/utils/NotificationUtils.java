/*
 * Reports whether the user has this app's notifications enabled, through
 * NotificationManagerCompat.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 通知权限
 */
public class NotificationUtils {

    /**
     * 应用的通知是否打开
     */
    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
