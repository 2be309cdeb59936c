/*
 * Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth), which no registry serves. Only what
 * TencentComponent calls. No QQ app is on this device, so sign-in and share answer the listener's
 * onError ("QQ is not installed"); results that come back through an activity result
 * (requests 10103, 10104, 11101) are passed to the listener by onActivityResultData.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    public static final int ERROR_NOT_INSTALLED = -6;

    /** 最近一次收到的分享参数 */
    public static Bundle lastShareParams;

    public interface IUiListener {
        void onComplete(Object response);

        void onError(UiError error);

        void onCancel();
    }

    public static class UiError {
        public final int errorCode;
        public final String errorMessage;

        public UiError(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        notInstalled(listener);
    }

    /**
     * requestCode is ignored, so any result reaches the listener; the SDK answers only its own
     * request codes.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            listener.onComplete(data.getStringExtra("key_response"));
        } else {
            listener.onCancel();
        }
        return true;
    }

    private void notInstalled(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed"));
            }
        });
    }
}
