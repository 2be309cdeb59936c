/*
 * Drives QQ share and login through the Tencent SDK with static methods. Each share or login
 * replaces the single static listener. handleActivityResult hands the SDK's activity result to
 * that listener, so only the latest request is answered. Share outcomes are broadcast locally as
 * weibo_share_callback with a code. Login outcomes go straight to the calling activity, which must
 * implement LoginListener.
 */
package com.telvolio.webapp.component.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * QQ 登录与分享 (QQ 好友 / QQ 空间)
 */
public class TencentComponent {

    // 等待结果的监听; QQ 以 onActivityResult 返回时由 handleActivityResult 交给 SDK
    private static Tencent.IUiListener listener;

    private static Tencent tencent(Context context) {
        // A Tencent instance is created on every call, from the app id in resources and the
        // application context.
        return Tencent.createInstance(context.getString(R.string.QQ_APP_ID), context.getApplicationContext());
    }

    /**
     * 分享链接, shareWay 为 QQ 或 QZONE
     */
    public static void share(Activity activity, String shareWay, String title, String summary, String targetUrl, String imageUrl) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        // Link and image shares go through the same listener setup and target choice.
        send(activity, shareWay, params);
    }

    /**
     * 分享本地图片
     */
    public static void shareImage(Activity activity, String shareWay, String imagePath) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", imagePath);
        send(activity, shareWay, params);
    }

    private static void send(Activity activity, String shareWay, Bundle params) {
        // The listener keeps the application context, not the activity, so the broadcast can still
        // be sent once the activity is gone.
        final Context app = activity.getApplicationContext();
        // Assigned before the share starts so handleActivityResult finds it when QQ returns.
        listener = new Tencent.IUiListener() {
            @Override
            public void onComplete(Object response) {
                shareResult(app, 0);
            }

            @Override
            public void onError(Tencent.UiError error) {
                shareResult(app, 1);
            }

            @Override
            public void onCancel() {
                shareResult(app, 2);
            }
        };
        // Any shareWay other than QZONE, null included, shares to QQ.
        if ("QZONE".equals(shareWay)) {
            tencent(activity).shareToQzone(activity, params, listener);
        } else {
            tencent(activity).shareToQQ(activity, params, listener);
        }
    }

    // 分享结果 (0 成功 1 失败 2 取消) 经 WebFragment 的接收器回调页面
    private static void shareResult(Context context, int code) {
        // QQ outcomes reuse the weibo_share_callback action, so one receiver on that action
        // handles them.
        Intent intent = new Intent("weibo_share_callback");
        intent.putExtra("code", code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * QQ 登录, 结果交给 activity (LoginListener)
     */
    public static void login(final Activity activity, final String forwardUrl, final String callbackMethod) {
        // The cast throws ClassCastException at once when the activity does not implement
        // LoginListener.
        final LoginListener loginListener = (LoginListener) activity;
        listener = new Tencent.IUiListener() {
            @Override
            public void onComplete(Object response) {
                try {
                    // The response is parsed from its string form. A missing openid makes
                    // getString throw and reports a data error, while a missing access_token or
                    // expires_in becomes an empty string.
                    JSONObject json = new JSONObject(String.valueOf(response));
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("access_token", json.optString("access_token"));
                    params.put("expires_in", json.optString("expires_in"));
                    // The openid is passed as result and the token fields as params.
                    loginListener.loginSuccess(0, forwardUrl, callbackMethod, SHARE_MEDIA.QQ, json.getString("openid"), params);
                } catch (Exception e) {
                    loginListener.loginError("QQ登录数据错误");
                }
            }

            @Override
            public void onError(Tencent.UiError error) {
                loginListener.loginError(error.errorMessage);
            }

            @Override
            public void onCancel() {
                loginListener.loginError("取消登录");
            }
        };
        // The answer to this login arrives later, through handleActivityResult.
        tencent(activity).login(activity, "all", listener);
    }

    /**
     * MainActivity.onActivityResult 收到 QQ 的请求码 (10103 / 10104 / 11101) 时调用
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The result goes to whichever listener the last share or login stored.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }
}
