/*
 * Launches activities for a result and routes each result to the listener given at launch. start
 * takes a fresh request code and keys the listener by it. run looks that listener up and removes
 * it when the host passes the result on.
 */
package com.telvolio.webapp.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

/**
 * 以 startActivityForResult 启动页面, 结果经 WebFragment.onActivityResult -> run() 交给对应监听
 */
public class ActivityResult {

    // 请求码从此处起递增, 与应用中固定的请求码错开
    private static int nextRequestCode = 0x5000;

    private final Context context;
    private final SparseArray<ActivityResultListener> listeners = new SparseArray<ActivityResultListener>();

    public ActivityResult(Context context) {
        this.context = context;
    }

    public void start(Intent intent, ActivityResultListener listener) {
        // The counter is static, so codes keep rising across all instances; the first start uses
        // 0x5000 and the next 0x5001.
        int requestCode = nextRequestCode++;
        listeners.put(requestCode, listener);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 分发结果, 不是本对象发起的请求码则忽略
     */
    public void run(int requestCode, int resultCode, Intent data) {
        ActivityResultListener listener = listeners.get(requestCode);
        if (listener != null) {
            // Removing before calling means each listener fires at most once, even if the same
            // code is delivered again.
            listeners.remove(requestCode);
            listener.run(resultCode, data);
        }
    }

    public interface ActivityResultListener {
        void run(int resultCode, Intent data);
    }
}
