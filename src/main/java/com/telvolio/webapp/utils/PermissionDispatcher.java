/*
 * Runs a two-step runtime permission flow. request checks each permission and asks the system only
 * for the missing ones; if none are missing it calls onGranted immediately. The activity later
 * forwards the system result to onRequestPermissionsResult, which calls onGranted or onDenied with
 * the same requestCode. The dispatcher holds no state, so the listener has to be passed to both
 * calls. showDeniedDialog offers to open the app's settings page.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.telvolio.webapp.browser.listeners.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请，结果交给 PermissionListener
 */
public class PermissionDispatcher {

    /**
     * 已全部授权时直接回调 onGranted，否则向系统申请，结果由 onRequestPermissionsResult 分发
     */
    public void request(Activity activity, String[] permissions, PermissionListener listener, int requestCode) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Only missing permissions are collected, e.g. CAMERA already granted plus storage
            // missing means only storage is requested.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted(requestCode);
        } else {
            // The answer arrives later in the activity's onRequestPermissionsResult, which has to
            // forward it to this dispatcher.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    /**
     * 系统返回的申请结果：全部通过 onGranted，否则 onDenied(被拒的权限)；空结果(取消)算拒绝
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        List<String> denied = new ArrayList<>();
        // permissions and grantResults are parallel arrays, so index i of each refers to the same
        // permission.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty result array would leave denied empty; the length check makes it go to onDenied
        // with an empty list instead of counting as granted.
        if (grantResults.length > 0 && denied.isEmpty()) {
            listener.onGranted(requestCode);
        } else {
            listener.onDenied(denied, requestCode);
        }
    }

    /**
     * 提示权限被拒，引导去应用设置页；requestCode 为 -1 时不等结果
     */
    public static AlertDialog showDeniedDialog(final Activity activity, String permissionName, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("需要您开启" + permissionName + "权限!")
                .setNegativeButton("取消", null)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package-scheme Uri makes the settings intent open this app's own
                        // details page.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        // -1 means no result is wanted, so startActivity is used and no activity
                        // result arrives; any other code starts the page for a result with that
                        // code.
                        if (requestCode == -1) {
                            activity.startActivity(intent);
                        } else {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                }).show();
    }
}
