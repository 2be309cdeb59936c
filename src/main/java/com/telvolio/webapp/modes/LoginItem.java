package com.telvolio.webapp.modes;

/**
 * 页面发起登录的 JSON
 */
public class LoginItem {
    /**
     * Named as in SHARE_MEDIA.
     */
    public String platform;
    public String forwardurl;       // 登录成功后打开的地址
    public String callbackMethod;   // 登录成功后回调的 js 方法
}
