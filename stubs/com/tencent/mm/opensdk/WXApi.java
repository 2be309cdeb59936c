/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk). The real SDK is served but fails bytecode
 * verification under Robolectric. Only what WechatComponent calls: the request goes here, and the answer
 * comes back through the handler, as the SDK's IWXAPIEventHandler.onResp would. No WeChat app is on this
 * device, so share, sign-in and mini-program requests answer ERR_UNSUPPORT ("WeChat is not installed");
 * pay answers unpaid (ERR_COMM).
 */
package com.tencent.mm.opensdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class WXApi {

    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;
    public static final int ERR_UNSUPPORT = -5;

    public static final String TYPE_SHARE = "share";
    public static final String TYPE_AUTH = "auth";
    public static final String TYPE_PAY = "pay";
    public static final String TYPE_MINI_PROGRAM = "miniProgram";

    /** 最近一次收到的请求(类型与参数) */
    public static String lastType;
    public static Bundle lastRequest;

    public interface EventHandler {
        void onResp(String type, int errCode, String errStr, Bundle data);
    }

    public WXApi(Context context, String appId) {
    }

    /**
     * The SDK's sendReq returns a boolean; this one is void and always posts an error.
     */
    public void sendReq(final String type, Bundle req, final EventHandler handler) {
        lastType = type;
        lastRequest = req;
        final int code = TYPE_PAY.equals(type) ? ERR_COMM : ERR_UNSUPPORT;
        final String msg = TYPE_PAY.equals(type) ? "unpaid" : "WeChat is not installed";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResp(type, code, msg, new Bundle());
            }
        });
    }
}
