/*
 * Stand-in for the JPush SDK (cn.jpush.android.api), which no registry serves. Only what PushComponent
 * calls. Registration is local: the registration id is made from the device's ANDROID_ID and the app key;
 * setting tags is answered through the callback (0 set, TAG_NOT_REGISTERED while push is not registered
 * or stopped). No message arrives, so the notification style has no use here.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    public static final int TAG_NOT_REGISTERED = 6002;

    private static String registrationId;
    private static boolean stopped;

    public interface TagAliasCallback {
        void gotResult(int responseCode, String alias, Set<String> tags);
    }

    public static void init(Context context, String appKey) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        registrationId = UUID.nameUUIDFromBytes(("jpush" + androidId + appKey).getBytes()).toString().replace("-", "");
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static String getRegistrationID(Context context) {
        return stopped ? "" : registrationId;
    }

    public static void setNotificationStyle(int iconId, int layoutId, String setting) {
    }

    public static void setTags(Context context, final Set<String> newTags, final TagAliasCallback callback) {
        // Answered here on the main thread, without the JPush server the real SDK asks.
        final int code = registrationId == null || stopped ? TAG_NOT_REGISTERED : 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, null, newTags);
            }
        });
    }
}
