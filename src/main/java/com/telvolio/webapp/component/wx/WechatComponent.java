/*
 * Sends WeChat share, payment, login and mini-program requests through one WXApi instance, each as
 * a Bundle of named fields plus a response handler. The share methods build a common message
 * Bundle with a scene number, add media-specific keys and send it; the result goes out as a local
 * broadcast carrying a 0/1/2 code. Payment either signs an in-app parameter set with an MD5 over
 * the sorted keys or copies a server-signed order out of JSON, then shows the matching toast and
 * broadcasts the raw error code. Login trades the returned code for a token and a user profile
 * over HTTPS on a worker thread, then reports to the context as a LoginListener on the main
 * thread. Opening a mini program reports "1" or "0" to a page script.
 */
package com.telvolio.webapp.component.wx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.utils.CommonUtils;
import com.telvolio.webapp.utils.MainThreadHandler;
import com.tencent.mm.opensdk.WXApi;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 微信分享、支付、登录与打开小程序; context 为 MainActivity
 */
public class WechatComponent {

    /**
     * Cast to LoginListener in login and to MainActivity in openXCX, so those calls throw
     * ClassCastException unless the context is of that type; it is also the LocalBroadcastManager
     * and toast context.
     */
    private final Context context;
    private final String appId;
    /**
     * Read only by login, where it goes into the access_token request URL.
     */
    private final String appSecret;
    /**
     * Built once per component from the same context and appId; every request and response handler
     * goes through it.
     */
    private final WXApi api;

    public WechatComponent(Context context, String appId, String appSecret) {
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
        this.api = new WXApi(context, appId);
    }

    /**
     * Same as calling the constructor; each call gives a new component with its own WXApi.
     */
    public static WechatComponent factory(Context context, String appId, String appSecret) {
        return new WechatComponent(context, appId, appSecret);
    }

    /*****
     * 分享, shareWay: WEIXIN 好友 / WEIXIN_CIRCLE 朋友圈 / WEIXIN_FAVORITE 收藏
     *****/
    public void shareWeb(String shareWay, String title, String description, String targetUrl, String imageUrl) {
        Bundle req = message(shareWay, title, description, imageUrl);
        req.putString("webpageUrl", targetUrl);
        share(req);
    }

    public void shareImage(String shareWay, String imagePath) {
        // Only the scene is meaningful here, because title, description and thumbUrl are all
        // stored as null.
        Bundle req = message(shareWay, null, null, null);
        req.putString("imagePath", imagePath);
        share(req);
    }

    public void shareMusic(String shareWay, String title, String iconUrl, String audioUrl, String linkUrl, String tag) {
        Bundle req = message(shareWay, title, null, iconUrl);
        req.putString("musicDataUrl", audioUrl);
        req.putString("musicUrl", linkUrl);
        req.putString("mediaTagName", tag);
        share(req);
    }

    public void shareVideo(String shareWay, String title, String iconUrl, String videoUrl, String tag) {
        Bundle req = message(shareWay, title, null, iconUrl);
        req.putString("videoUrl", videoUrl);
        req.putString("mediaTagName", tag);
        share(req);
    }

    /**
     * Maps shareWay to a scene number: "WEIXIN_CIRCLE" gives 1, "WEIXIN_FAVORITE" gives 2, and
     * anything else, including "WEIXIN", an unknown name or null, gives 0.
     */
    private Bundle message(String shareWay, String title, String description, String thumbUrl) {
        Bundle req = new Bundle();
        int scene = 0;
        if ("WEIXIN_CIRCLE".equals(shareWay)) {
            scene = 1;
        } else if ("WEIXIN_FAVORITE".equals(shareWay)) {
            scene = 2;
        }
        req.putInt("scene", scene);
        req.putString("title", title);
        req.putString("description", description);
        req.putString("thumbUrl", thumbUrl);
        return req;
    }

    // 分享结果 (0 成功 1 失败 2 取消) 经 WebFragment 的接收器回调页面
    private void share(Bundle req) {
        // The outcome is not returned; the page learns it only from the local broadcast sent in
        // onResp.
        api.sendReq(WXApi.TYPE_SHARE, req, new WXApi.EventHandler() {
            @Override
            public void onResp(String type, int errCode, String errStr, Bundle data) {
                // Reduces the SDK error code to three values: ERR_OK becomes 0, ERR_USER_CANCEL
                // becomes 2, and any other code becomes 1.
                int code = errCode == WXApi.ERR_OK ? 0 : (errCode == WXApi.ERR_USER_CANCEL ? 2 : 1);
                Intent intent = new Intent("weibo_share_callback");
                intent.putExtra("code", code);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    /*****
     * 支付: 结果码以 MainActivity.PAY_ACTION 广播 (extra "code"), 回调 MainActivity.jsCallbackMethod
     *****/

    /**
     * 应用内用商户号与密钥签名下单 (Bridge.wxPay), 按结果提示 okText / failText / cancelText
     */
    public void pay(String payAppId, String body, String description, String failText, String okText,
                    String mchId, String key, String cancelText) {
        // A TreeMap keeps the keys in sorted order, which sign depends on when it concatenates
        // them.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("appid", payAppId);
        params.put("partnerid", mchId);
        params.put("body", body);
        params.put("detail", description);
        // A random UUID with its dashes removed, so the nonce is 32 hex characters.
        params.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The signature is computed before "sign" is added, so it never feeds into its own input.
        params.put("sign", sign(params, key));
        sendPay(params, okText, failText, cancelText);
    }

    /**
     * 服务端已签名的订单 (Bridge.pay, WEIXIN): appid, partnerid, prepayid, package, noncestr, timestamp, sign
     */
    public void payOrder(String orderJson) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        try {
            // Missing fields become empty strings through optString; only JSON that cannot be
            // parsed at all reaches the catch block.
            JSONObject json = new JSONObject(orderJson);
            for (String name : new String[]{"appid", "partnerid", "prepayid", "package", "noncestr", "timestamp", "sign"}) {
                params.put(name, json.optString(name));
            }
        } catch (Exception e) {
            // On malformed JSON nothing is sent, so no pay broadcast follows.
            CommonUtils.showToast(context, "支付数据格式错误！");
            return;
        }
        // With all three texts null, sendPay shows no toast and only broadcasts the code.
        sendPay(params, null, null, null);
    }

    private void sendPay(Map<String, String> params, final String okText, final String failText, final String cancelText) {
        Bundle req = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            req.putString(entry.getKey(), entry.getValue());
        }
        api.sendReq(WXApi.TYPE_PAY, req, new WXApi.EventHandler() {
            @Override
            public void onResp(String type, int errCode, String errStr, Bundle data) {
                // Picks okText on ERR_OK, cancelText on ERR_USER_CANCEL and failText otherwise; a
                // null or empty choice shows no toast.
                String text = errCode == WXApi.ERR_OK ? okText : (errCode == WXApi.ERR_USER_CANCEL ? cancelText : failText);
                if (!TextUtils.isEmpty(text)) {
                    CommonUtils.showToast(context, text);
                }
                Intent intent = new Intent(MainActivity.PAY_ACTION);
                // Unlike share, the raw SDK error code is sent, as a string, not mapped to 0/1/2.
                intent.putExtra("code", String.valueOf(errCode));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    // 微信支付签名: 参数按名排序拼接, 加 key 后 MD5 大写
    private static String sign(TreeMap<String, String> params, String key) {
        // Walks the entries in sorted key order, e.g. {appid=a, body=, partnerid=9} becomes
        // "appid=a&partnerid=9&key=K".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Empty or null values are skipped, so they add no "name=&" pair to the signed text.
            if (!TextUtils.isEmpty(entry.getValue())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        // The key always comes last and has no trailing '&'.
        sb.append("key=").append(key);
        try {
            StringBuilder hex = new StringBuilder();
            // Each of the 16 digest bytes becomes two uppercase hex digits, and negative bytes are
            // formatted as unsigned, so the result is always 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Reached only if MD5 or UTF-8 is unavailable; it is unchecked, so it propagates out
            // of pay.
            throw new IllegalStateException(e);
        }
    }

    /*****
     * 登录: 取得 code 后换 access_token 与用户信息, 交给 context (LoginListener)
     *****/
    public void login(final String forwardUrl, final String callbackMethod) {
        final LoginListener listener = (LoginListener) context;
        Bundle req = new Bundle();
        req.putString("scope", "snsapi_userinfo");
        // A new random state value is made for each login request.
        req.putString("state", UUID.randomUUID().toString());
        api.sendReq(WXApi.TYPE_AUTH, req, new WXApi.EventHandler() {
            @Override
            public void onResp(String type, int errCode, String errStr, final Bundle data) {
                // On cancel or failure, errStr goes straight to loginError without any network
                // call.
                if (errCode != WXApi.ERR_OK) {
                    listener.loginError(errStr);
                    return;
                }
                // getJson blocks on network I/O, so both requests run on a new thread rather than
                // in the SDK callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject token = getJson("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId
                                    + "&secret=" + appSecret + "&code=" + data.getString("code") + "&grant_type=authorization_code");
                            // getString throws if the response lacks openid or access_token, e.g.
                            // an error reply, which leads to the generic loginError below.
                            final String openid = token.getString("openid");
                            JSONObject user = getJson("https://api.weixin.qq.com/sns/userinfo?access_token="
                                    + token.getString("access_token") + "&openid=" + openid);
                            final Map<String, Object> params = new HashMap<String, Object>();
                            params.put("nickname", user.optString("nickname"));
                            params.put("sex", user.optString("sex"));
                            params.put("head_imgurl", user.optString("headimgurl"));
                            params.put("city", user.optString("city"));
                            params.put("unionid", user.optString("unionid"));
                            params.put("access_token", token.getString("access_token"));
                            // The listener is always called on the main thread, for success and
                            // for failure.
                            MainThreadHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.loginSuccess(0, forwardUrl, callbackMethod, SHARE_MEDIA.WEIXIN, openid, params);
                                }
                            });
                        } catch (Exception e) {
                            MainThreadHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.loginError("微信登录失败");
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    private static JSONObject getJson(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            // The "\\A" delimiter makes the whole body a single token; an empty body makes next()
            // throw, and the caller sees that as a failure.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            // The stream is closed whether or not parsing succeeds.
            in.close();
        }
    }

    /**
     * 打开小程序, 结果回调页面: 打开 "1", 失败 "0"
     */
    public void openXCX(String originId, String path, int type, final String jsCallback) {
        Bundle req = new Bundle();
        req.putString("userName", originId);
        req.putString("path", path);
        req.putInt("miniprogramType", type);
        api.sendReq(WXApi.TYPE_MINI_PROGRAM, req, new WXApi.EventHandler() {
            @Override
            public void onResp(String type, int errCode, String errStr, Bundle data) {
                String script = JavaScriptUtils.geneciCallbackFunction(jsCallback, errCode == WXApi.ERR_OK ? "1" : "0");
                // The script runs in the browser of the MainActivity's WebFragment.
                JavaScriptUtils.postJsInWebView(context, ((MainActivity) context).getWebFragment().getBrowser(), script);
            }
        });
    }
}
