/*
 * Share content with public fields; the constructor sets every field except platform, which stays
 * null, and WebFragmentHook.getShare passes the page url as both content and target url.
 */
package com.telvolio.webapp.modes;

/**
 * 分享内容, 由页面传来的 JSON 解析
 */
public class ShareItem {
    public String title;
    public String content;
    public String imageurl;
    public String targetUrl;
    public String platform;         // 空: 选择平台
    public String callbackMethod;

    public ShareItem(String title, String content, String imageurl, String targetUrl, String callbackMethod) {
        this.title = title;
        this.content = content;
        this.imageurl = imageurl;
        this.targetUrl = targetUrl;
        this.callbackMethod = callbackMethod;
    }
}
