package com.telvolio.webapp.component;

import com.telvolio.webapp.modes.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方登录结果 (MainActivity 实现)
 */
public interface LoginListener {
    /**
     * @param url                登录后跳转地址
     * @param callbackMethodName 登录后回调的js函数
     * @param result             openid
     * @param params             用户信息
     */
    void loginSuccess(int platform, String url, String callbackMethodName, SHARE_MEDIA share_media, String result, Map<String, Object> params);

    /**
     * The error is readable text. QQ passes its own message, or fixed text for a cancel or for bad
     * data.
     */
    void loginError(String error);
}
