package com.telvolio.webapp.config;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局常量与页面调用之间传递的回调名
 */
public class Constants {
    // 路径
    public static String cachePath;                 // MainApplication 启动时设置
    /**
     * Evaluated once at class load from the external storage root. For example,
     * "/storage/emulated/0" gives a downloadPath of "/storage/emulated/0/Download".
     */
    public static String advDir = Environment.getExternalStorageDirectory().getAbsolutePath(); // 启动广告视频目录
    public static String downloadPath = advDir + File.separator + "Download";
    // 本地资源替换: 网址路径 -> assets 文件名
    public static Map<String, String> localResourceMap = new HashMap<String, String>();

    // 版权栏
    public static String copyrightText = "© webapp-server.example";
    public static String copyrightUrl = "http://www.webapp-server.example";
    // 抽屉菜单 13 打开的页面
    public static String leftMenuPageTitle = "关于我们";
    public static String leftMenuPageUrl = "http://www.webapp-server.example";
    // 功能码 13 打开的页面
    public static String scanTitle = "扫一扫";
    public static String scanUrl = "http://www.webapp-server.example";

    // 扫码: 类型 0 由 js 发起, 1 由菜单发起
    public static int qrScanType = 1;
    public static String qrResultType = "0";       // 类型 0 的结果: "0" 交给 js, 其他打开
    public static String qrCallbackMethod;

    // js 回调方法名
    public static String callbackMethod;            // 分享结果
    public static String pushCallback;              // 推送标签结果、华为 token
    public static String singleContactCallback;
    public static String allContactCallback;
    public static String addContactJson;            // 待添加的联系人 {"name","phone"}
    public static String addContactCallback;
    /**
     * Starts as "" rather than null, unlike the other callbacks.
     */
    public static String netListenCallback = "";
    public static String phoneInfoCallback;         // setJsPhoneInfo 等待电话权限时的回调

    // 页面状态
    public static String hiddenStateBarValue;
    public static String backgroundAudio = "0";     // "1": 后台保持音频
    public static String videoUrl;                  // 正在播放的视频, 播放页关闭后清空
}
