package com.telvolio.webapp.modes;

/**
 * 分享/登录平台, 名称与页面传来的 platform 相同
 */
public enum SHARE_MEDIA {
    /**
     * The page's platform text must match these names exactly, including case.
     */
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
