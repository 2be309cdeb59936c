/*
 * Checks storage permission, or camera plus storage, through check. It returns true only when
 * every permission is already granted. Otherwise it either shows the settings dialog with
 * settingCode, when showDialog is set and the system reports a rationale for a missing permission,
 * or starts a system request with requestCode. In both cases it returns false, so the caller waits
 * for the result.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 存储、相机权限检查：已授权返回 true，否则申请(requestCode)或引导去设置(settingCode)
 */
public class PermissionUtils {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] CAMERA_STORAGE = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 存储权限；showDialog 为 true 时，用户拒绝过则弹框引导去设置
     */
    public static boolean checkPermission(Activity activity, boolean showDialog, int requestCode, int settingCode) {
        return check(activity, STORAGE, showDialog, "存储", requestCode, settingCode);
    }

    /**
     * 选择文件用的相机和存储权限
     */
    public static boolean checkPermissions(Activity activity, int settingCode, int requestCode) {
        // Here the arguments come as settingCode, then requestCode, the reverse of
        // checkPermission's order.
        return check(activity, CAMERA_STORAGE, true, "相机和存储", requestCode, settingCode);
    }

    static boolean check(Activity activity, String[] permissions, boolean showDialog, String name,
                         int requestCode, int settingCode) {
        boolean granted = true;
        boolean refused = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // refused becomes true if any missing permission has the rationale flag set, which
                // the system reports after an earlier denial.
                refused |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (granted) {
            return true;
        }
        if (showDialog && refused) {
            PermissionDispatcher.showDeniedDialog(activity, name, settingCode);
        } else {
            // Requests the whole array, including any permissions already granted.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return false;
    }
}
