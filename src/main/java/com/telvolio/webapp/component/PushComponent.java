/*
 * Wraps three push SDKs behind static calls. JPush and Xiaomi push start with a notification
 * style. Huawei push starts by saving the app context and fetching a token off the main thread.
 * Tag changes and token requests finish asynchronously and report by local broadcasts on the
 * action constants. The callback name travels either in the intent or in the shared
 * Constants.pushCallback. hwInit must run before hwGetToken, because token requests do nothing
 * while no context is saved.
 */
package com.telvolio.webapp.component;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.huawei.hms.aaid.HmsInstanceId;
import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.config.Constants;
import com.telvolio.webapp.utils.CommonUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送: 按机型选用的厂商推送 (pushType 1 极光 / 2 小米 / 3 华为) 的注册、标签与 token,
 * 结果以本地广播交给 WebFragment 的接收器
 */
public class PushComponent {

    public static final String ACTION_JPUSH_TAG = "com.com.jsyh.pushlibrary.jpush.setTag";
    public static final String ACTION_MI = "com.telvolio.webapp.activity.MainActivity.Mi";
    public static final String ACTION_HW_TOKEN = "hw_push_callback";

    // hwInit 时保存, hwGetToken 用
    private static Context hwContext;

    public static void jpushInt(Context context, String pushSetting, int iconId, int layoutId) {
        JPushInterface.setNotificationStyle(iconId, layoutId, pushSetting);
        // The app key comes from CommonUtils.getMetaData under JPUSH_APPKEY.
        JPushInterface.init(context, CommonUtils.getMetaData(context, "JPUSH_APPKEY", String.class));
    }

    public static void stopJpush(Context context) {
        JPushInterface.stopPush(context);
    }

    public static void registMiPush(Context context, String pushSetting, int iconId, int layoutId) {
        MiPushClient.setNotificationStyle(iconId, layoutId, pushSetting);
        MiPushClient.registerPush(context, context.getString(R.string.mi_app_id), context.getString(R.string.mi_app_key));
    }

    public static void hwInit(Context context) {
        // The application context is kept rather than the caller's, so the static field does not
        // hold an activity.
        hwContext = context.getApplicationContext();
        // report false fetches the token at start-up without broadcasting it.
        requestHwToken(false);
    }

    /**
     * 获取华为推送 token, 经 hw_push_callback 广播交给页面
     */
    public static void hwGetToken() {
        // Bridge.getToken 把回调名存在 Constants.callbackMethod, 接收器回调 Constants.pushCallback
        Constants.pushCallback = Constants.callbackMethod;
        // report true sends the fetched token out on ACTION_HW_TOKEN.
        requestHwToken(true);
    }

    // HMS 取 token 为阻塞调用, 放在子线程
    private static void requestHwToken(final boolean report) {
        // With no context saved yet, the request is skipped and no broadcast follows.
        if (hwContext == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The appid meta-data is read as an Integer and turned back into the string
                // getToken takes.
                String appId = String.valueOf(CommonUtils.getMetaDataValue(hwContext, "com.huawei.hms.client.appid", Integer.class));
                String token = HmsInstanceId.getInstance(hwContext).getToken(appId, "HCM");
                if (report) {
                    Intent intent = new Intent(ACTION_HW_TOKEN);
                    intent.putExtra("token", token);
                    LocalBroadcastManager.getInstance(hwContext).sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * 设置推送标签: 小米为订阅主题, 其余走极光标签
     */
    public static void setTags(Context context, List<String> tags, final String callback) {
        final Context app = context.getApplicationContext();
        // Only pushType "2" takes the subscription path; any other value, null included, uses
        // JPush tags.
        if ("2".equals(AppConfig.getInstance(context).pushType)) {
            // The ACTION_MI intent carries only a code, so the callback name waits in this shared
            // field; a later setTags or hwGetToken overwrites it.
            Constants.pushCallback = callback;
            // One-element arrays act as counters the callbacks can change. The broadcast goes out
            // once, when the last subscription reports. E.g. three tags answering 0, 0 and 5 give
            // code "0". An empty list sends no broadcast.
            final int[] left = {tags.size()};
            final boolean[] ok = {true};
            for (String tag : tags) {
                MiPushClient.subscribe(app, tag, new MiPushClient.CommandCallback() {
                    @Override
                    public void onCommandResult(String command, long resultCode, String reason) {
                        ok[0] &= resultCode == 0;
                        if (--left[0] == 0) {
                            Intent intent = new Intent(ACTION_MI);
                            intent.putExtra("code", ok[0] ? "1" : "0");
                            LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
                        }
                    }
                });
            }
        } else {
            // JPush takes a set, so duplicate tags collapse to one.
            Set<String> set = new HashSet<String>(tags);
            JPushInterface.setTags(app, set, new JPushInterface.TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    Intent intent = new Intent(ACTION_JPUSH_TAG);
                    intent.putExtra("callback", callback);
                    // The raw JPush response code is sent; setJPushTagResult maps it for the page
                    // later.
                    intent.putExtra("result", String.valueOf(responseCode));
                    LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * 极光标签结果回调页面: 成功 "1", 失败 "0"
     */
    public static void setJPushTagResult(Context context, ViewGroup browser, String callback, String result) {
        // Response code "0" becomes "1" for the page and any other code becomes "0", e.g. "3"
        // gives "0".
        String script = JavaScriptUtils.geneciCallbackFunction(callback, "0".equals(result) ? "1" : "0");
        JavaScriptUtils.postJsInWebView(context, browser, script);
    }
}
