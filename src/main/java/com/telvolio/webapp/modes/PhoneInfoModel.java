/*
 * Device details filled in one setter at a time; with no getters, the fields are reached by
 * serializing the object.
 */
package com.telvolio.webapp.modes;

/**
 * 手机信息, 转成 JSON 交给页面
 */
public class PhoneInfoModel {
    private String brand;
    private String model;
    private String systemVersion;
    private String deviceId;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
