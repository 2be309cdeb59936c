/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves. Only what
 * PushComponent calls. Registration is local: the reg id is made from the device's ANDROID_ID and the app
 * id; each subscribe answers through the callback (0 done, ERROR_NOT_REGISTERED before registerPush).
 * No message arrives, so the notification style has no use here.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

public class MiPushClient {

    public static final long ERROR_NOT_REGISTERED = 70000001L;

    private static String regId;

    public interface CommandCallback {
        void onCommandResult(String command, long resultCode, String reason);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The reg id is computed here at once from local values, unlike the real SDK, which gets
        // it from the push server.
        regId = UUID.nameUUIDFromBytes(("mipush" + androidId + appId + appKey).getBytes()).toString().replace("-", "");
    }

    public static String getRegId(Context context) {
        return regId;
    }

    public static void setNotificationStyle(int iconId, int layoutId, String setting) {
    }

    public static void subscribe(Context context, String topic, final CommandCallback callback) {
        final long code = regId == null ? ERROR_NOT_REGISTERED : 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCommandResult("subscribe-topic", code, code == 0 ? null : "not registered");
            }
        });
    }
}
