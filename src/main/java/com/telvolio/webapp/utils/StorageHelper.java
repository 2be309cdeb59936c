/*
 * Asks for the external-storage write permission when the first tab loads, and creates the
 * download folder once the permission is held. start does one of three things: it finishes at
 * once, asks the system with code 120, or shows a dialog with code 1200 after a denial the system
 * will no longer prompt for. release closes that dialog and drops the context.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.telvolio.webapp.config.Constants;

import java.io.File;

/**
 * 存储权限: 首个 Tab 加载时申请(下载、存图、选照片要用). 申请码 120, 从设置页返回为 1200,
 * 两者授权后由 MainActivity 调 onPermissionGranted.
 */
public class StorageHelper {
    /**
     * This preference holds "1" from the first request on, so a missing rationale later can be
     * told apart from never having asked.
     */
    private static final String ASKED_KEY = "permisson_storage";
    private Context context;
    private AlertDialog dialog;

    public StorageHelper(Context context) {
        this.context = context;
    }

    // url: 首个 Tab 的地址
    public void start(String url) {
        // The url is used only in this log line.
        Logger.log("StorageHelper", "storage permission for " + url);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
            return;
        }
        // The context must be an Activity, because permission requests and the dialog need one;
        // any other context throws ClassCastException here.
        final Activity activity = (Activity) context;
        // An empty value means no request was ever made. When the flag is set and no rationale is
        // offered, the system would not show its prompt again.
        String asked = (String) PreferenceUtils.get(context, ASKED_KEY, "");
        // 申请过且系统不再弹框: 引导到设置页
        if (!TextUtils.isEmpty(asked) && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            dialog = PermissionDispatcher.showDeniedDialog(activity, "存储", 1200);
            return;
        }
        PreferenceUtils.put(context, ASKED_KEY, "1");
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 120);
    }

    // 已授权: 建好下载目录
    public void onPermissionGranted() {
        if (!TextUtils.isEmpty(Constants.downloadPath)) {
            // mkdirs returns false when the folder already exists, and the result is ignored, so
            // repeated grants do no harm.
            new File(Constants.downloadPath).mkdirs();
        }
    }

    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        context = null;
    }
}
