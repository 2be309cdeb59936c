package com.telvolio.webapp.utils;

import android.content.Context;

import com.telvolio.webapp.config.Constants;

/**
 * 扫一扫：打开扫码界面，结果由 MainActivity(请求码 1000) 处理
 */
public class ScanHelper {

    /**
     * @param jsResult true 结果交给页面回调，false 按应用的扫码结果设置(qrResultMode)处理
     */
    public ScanHelper(Context context, boolean jsResult) {
        // Set before opening the scanner: 0 sends the result to the page, 1 to the app's scan
        // setting.
        Constants.qrScanType = jsResult ? 0 : 1;
        CameraHelper.scanQrCode(context, null);
    }
}
