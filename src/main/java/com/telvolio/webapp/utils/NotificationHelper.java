/*
 * Drives one progress notification, identified by notificationId, through a single reusable
 * builder. showNotification sets everything up, updateProgress changes only the bar, and
 * showComplete finishes it. The builder keeps its earlier settings, so the last two methods reuse
 * the icon, title and intent set by showNotification. On Android O and later the constructor
 * creates a low-importance channel.
 */
package com.telvolio.webapp.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 下载进度通知：显示、更新进度、完成
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "download";

    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;
    private final int notificationId;

    public NotificationHelper(Context context, int notificationId) {
        this.notificationId = notificationId;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; older versions ignore the channel id given
        // to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    /**
     * 显示通知，progress 为百分比
     */
    public void showNotification(PendingIntent contentIntent, int icon, String ticker, String title, String content,
                                 boolean sound, boolean vibrate, boolean lights, int progress) {
        // Flags are ORed together, e.g. sound and lights give DEFAULT_SOUND | DEFAULT_LIGHTS, and
        // 0 means no sound, vibration or light.
        int defaults = 0;
        if (sound) defaults |= Notification.DEFAULT_SOUND;
        if (vibrate) defaults |= Notification.DEFAULT_VIBRATE;
        if (lights) defaults |= Notification.DEFAULT_LIGHTS;
        // The maximum is fixed at 100, so progress is a percentage; ongoing keeps the user from
        // swiping the notification away while it runs.
        builder.setContentIntent(contentIntent)
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setDefaults(defaults)
                .setOngoing(true)
                .setProgress(100, progress, false);
        manager.notify(notificationId, builder.build());
    }

    /**
     * 更新进度
     */
    public void updateProgress(int max, int progress, boolean indeterminate) {
        // When indeterminate is true, the bar animates and max and progress are not shown.
        builder.setProgress(max, progress, indeterminate);
        manager.notify(notificationId, builder.build());
    }

    /**
     * 下载完成：去掉进度条，可点掉
     */
    public void showComplete(String text) {
        // setProgress(0, 0, false) removes the bar; auto-cancel dismisses the notification when it
        // is tapped.
        builder.setContentText(text)
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);
        manager.notify(notificationId, builder.build());
    }
}
