/*
 * Reports a permission request as granted, or as denied with the denied permissions and request
 * code.
 */
package com.telvolio.webapp.browser.listeners;

import java.util.List;

/**
 * 权限申请结果
 */
public interface PermissionListener {
    void onGranted(int requestCode);

    void onDenied(List<String> permissions, int requestCode);
}
