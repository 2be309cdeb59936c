/*
 * Stand-in for the Weibo share module com.momo.weimo, which no registry serves.
 * Loaded by reflection in component/WeiboComponent: WeiboShare(String, String, String, String,
 * String, int, int), shareSina(Activity), handleWeiboResponse(Context, Intent).
 * Shares the link as text to the Weibo client; the result goes back to the page through the
 * local broadcast "weibo_share_callback" (extra "code": 0 ok, 1 failed), as WebFragment expects.
 */
package com.momo.weimo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class WeiboShare {

    /** 微博客户端包名 */
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    /** 微博客户端回到本应用时带回的结果码(0 成功, 1 失败) */
    public static final String EXTRA_RESULT = "weibo_share_result";

    private final String sharePath;
    private final String shareTitle;
    private final String shareDesc;

    public WeiboShare(String sharePath, String shareTitle, String shareDesc, String shareIcon,
                      String type, int uid, int ujId) {
        this.sharePath = sharePath;
        this.shareTitle = shareTitle;
        this.shareDesc = shareDesc;
    }

    public void shareSina(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, shareTitle + " " + shareDesc + " " + sharePath);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            sendResult(activity, 1);   //未安装微博客户端
        }
    }

    /** 处理微博客户端回传给 Activity 的 intent */
    public void handleWeiboResponse(Context context, Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_RESULT)) {
            sendResult(context, intent.getIntExtra(EXTRA_RESULT, 1));
        }
    }

    private static void sendResult(Context context, int code) {
        Intent result = new Intent("weibo_share_callback");
        result.putExtra("code", code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
    }
}
