/*
 * Stand-in for the fingerprint library com.jsyh.fingerpirnt, which no registry serves.
 * Asks the device through Android's FingerprintManager (API 23+): on a device without a sensor or
 * without enrolled fingerprints it reports "not available", and identifying then fails.
 */
package com.jsyh.fingerpirnt;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.jsyh.fingerpirnt.base.FingerprintEvents;

/**
 * Wraps Android's FingerprintManager. isAvailable needs API 23 or later, detected hardware and
 * enrolled prints. startIdentify runs one authentication whose callback counts down maxTimes
 * failed matches and cancels the shared CancellationSignal on the last one, so the error that
 * follows does not report onFailed twice. cancelIdentify cancels the signal from the latest start.
 */
public class FingerprintChecker {

    private final Context context;
    private final FingerprintEvents.FingerprintErrorCallback errorCallback;
    private CancellationSignal cancelSignal;

    public FingerprintChecker(Context context) {
        this.context = context;
        this.errorCallback = null;
    }

    public FingerprintChecker(Activity activity, FingerprintEvents.FingerprintErrorCallback errorCallback) {
        this.context = activity;
        this.errorCallback = errorCallback;
    }

    /** 设备有指纹传感器且已录入指纹 */
    public boolean isAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public boolean isFingerprintEnable() {
        return isAvailable();
    }

    /** 开始识别, 最多尝试 maxTimes 次 */
    public void startIdentify(final int maxTimes, final FingerprintEvents.FingerprintAuthCallback callback) {
        if (!isAvailable()) {
            callback.onFailed();
            return;
        }
        cancelSignal = new CancellationSignal();
        final CancellationSignal signal = cancelSignal;
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        try {
            manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                private int restTimes = maxTimes;

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    callback.onSucceed();
                }

                @Override
                public void onAuthenticationFailed() {
                    restTimes--;
                    if (restTimes > 0) {
                        callback.onNotMatch(restTimes);
                    } else {
                        signal.cancel();
                        callback.onFailed();
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (!signal.isCanceled()) {
                        callback.onFailed();
                    }
                }
            }, null);
        } catch (SecurityException e) {
            if (errorCallback != null) {
                errorCallback.onError(e);
            }
        }
    }

    /** 取消识别 */
    public void cancelIdentify() {
        if (cancelSignal != null) {
            cancelSignal.cancel();
            cancelSignal = null;
        }
    }
}
