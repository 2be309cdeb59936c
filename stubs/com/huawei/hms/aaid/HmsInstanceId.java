/*
 * Stand-in for Huawei HMS push (com.huawei.hms.aaid.HmsInstanceId), which no registry serves. Only what
 * PushComponent calls. The push token is made locally from the device's ANDROID_ID and the app id.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class HmsInstanceId {

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context.getApplicationContext());
    }

    /**
     * Made locally here, where HMS asks its servers.
     */
    public String getToken(String appId, String scope) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(("hms" + androidId + appId + scope).getBytes()).toString().replace("-", "");
    }
}
