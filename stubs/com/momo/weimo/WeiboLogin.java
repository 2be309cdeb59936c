/*
 * Stand-in for the Weibo sign-in module com.momo.weimo, which no registry serves.
 * Loaded by reflection in component/WeiboComponent: WeiboLogin(), login(Activity, String),
 * loginResultListener(int, int, Intent).
 * Asks an authorising app for a Weibo token (AUTH_ACTION, for result); its answer (extras "uid",
 * "access_token", "refresh_token") goes to the app through the local broadcast
 * "weibo_login_callback" (extras uid, token, refreshToken), as WebFragment expects.
 */
package com.momo.weimo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

public class WeiboLogin {

    public static final String AUTH_ACTION = "com.momo.weimo.action.AUTH";
    public static final int REQUEST_AUTH = 3201;

    private Activity activity;

    /** authCode: 应用在微博的 app key */
    public void login(Activity activity, String authCode) {
        this.activity = activity;
        Intent intent = new Intent(AUTH_ACTION);
        intent.putExtra("appKey", authCode);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_AUTH);
        } else {
            Toast.makeText(activity, "未安装微博客户端", Toast.LENGTH_SHORT).show();
        }
    }

    public void loginResultListener(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTH || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Intent result = new Intent("weibo_login_callback");
        result.putExtra("uid", data.getStringExtra("uid"));
        result.putExtra("token", data.getStringExtra("access_token"));
        result.putExtra("refreshToken", data.getStringExtra("refresh_token"));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(result);
    }
}
