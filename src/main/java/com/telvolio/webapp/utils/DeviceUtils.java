package com.telvolio.webapp.utils;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtils {

    // 厂商, 如 Huawei, HONOR, Xiaomi
    public static String getManufacturer() {
        // The raw manufacturer string with the device's own capitalization.
        return Build.MANUFACTURER;
    }
}
