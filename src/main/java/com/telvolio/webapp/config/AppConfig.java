/*
 * Holds every app setting as public fields with default values, plus a few runtime callback names
 * and page data. getInstance builds one shared instance on first use and runs init, which fills
 * the function icon map and repairs a null imageUrls list. setInstance swaps in another instance,
 * such as one read from the config file, without calling init. Default layout objects are built by
 * static helpers when each instance is constructed, and ad filter rules are read from the database
 * on every request.
 */
package com.telvolio.webapp.config;

import android.content.Context;
import android.graphics.Color;

import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.db.entity.AdFilterRule;
import com.telvolio.webapp.uiconfig.LayoutConfig;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.LeftMenuConfig;
import com.telvolio.webapp.uiconfig.PartConfig;
import com.telvolio.webapp.uiconfig.PartItem;
import com.telvolio.webapp.uiconfig.TabLayout;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App 配置: 由 assets/app_config.xml 经 XStream 解析而来; 解析不到时用这里的默认值.
 * "1"/"0" 的字符串开关、颜色字符串与 xml 中的写法一致.
 */
public class AppConfig {
    /**
     * The shared instance; it stays null until getInstance or setInstance sets it.
     */
    private static AppConfig instance;

    // 服务器
    private static final String SERVER_URL = "http://www.webapp-server.example";

    /********** 浏览器 **********/
    public String useX5 = "1";              // 初始化 X5 内核
    public String webViewType = "0";        // "1": X5 WebView, 其他: 系统 WebView
    public String userAgentType = "0";      // "1": 微信 UA, "2": 追加 customUserAgent
    public String customUserAgent = "";
    public String gestureNavigation = "1";  // "1": 左右滑动前进后退
    public boolean localResourceReplace = true; // 用 assets 中的资源替换网络资源
    public boolean openThirdApp = true;     // 非 http 链接打开第三方应用
    public int uploadMode = 1;              // 0: 系统选择器, 1: 应用内选择器
    public ArrayList<String> pickerSetting = new ArrayList<String>(); // 选择器中已选的文件
    public boolean x5VideoParams = true;
    public boolean videoJsEnabled = true;
    public boolean disableLongClick = false;
    public String externalBrowserType = ""; // 空: 列出浏览器供选择

    /********** 加载 **********/
    public boolean showLoading = false;     // 建加载对话框
    public String loadingImage = "";
    public String loadingStyle = "0";       // "0": 进度条, "1": 加载对话框
    public boolean showProgressBar = true;
    public boolean loadingTimeoutEnabled = true;
    public String loadingTimeout70 = "";    // 空: 默认秒数
    public String loadingTimeout100 = "";
    public boolean pullRefreshEnabled = true;

    /********** 状态栏与导航栏 **********/
    public String fullScreen = "0";
    public String transparentStatusBar = "0";
    /**
     * Parsed to an ARGB int when the instance is constructed; "#303F9F" has no alpha part, so it
     * becomes 0xFF303F9F.
     */
    public int statusBarColor = Color.parseColor("#303F9F");
    public int statusBarColorRes = android.R.color.black;
    public int statusBarTextStyle = 0;      // 1: 黑色字体
    public boolean showNavigationBar = true;
    public boolean showTitle = true;
    public String titleColor = "#FFFFFF";
    public String titleSize = "18";
    public String navDisplay = "1";
    public int navBackgroundColor = Color.parseColor("#3F51B5");
    public int navBarColor = Color.parseColor("#3F51B5");
    public int navStatusBarColor = Color.parseColor("#303F9F");
    public String navigationBarColor = "#3F51B5";
    public int navigationBarColorValue = Color.parseColor("#3F51B5");
    public String navLineColor = "#DDDDDD";
    public String navAlpha = "255";         // 0-255
    public String navOpacity = "1";         // 0-1
    public String navigationBarAlpha = "1"; // 0-1
    public String navigationBarState = "1"; // "0": 隐藏
    public String navBarAlphaSwitch = "0";  // "1": 禁止 js 改透明度
    public boolean scrollHideNavigationBar = false;
    public String leftButtonFunction = "9"; // 打开抽屉
    public String leftButtonIcon = "function_icon_9";
    public String rightButtonFunction = "12"; // 下拉菜单
    public String rightButtonIcon = "function_icon_12";
    public String backIcon = "back_icon";
    public Map<String, Integer> functionIcons; // 功能码 -> 图标 id, init 中填充

    /********** 底部 tab **********/
    public boolean showTabBar = true;
    public String tabAlpha = "255";
    public String tabOpacity = "1";
    public String tabBarAlpha = "1";
    public String tabBarState = "1";
    public String tabbarAlphaSwitch = "0";
    public String tabDividerColor = "#DDDDDD";
    public boolean scrollHideTabBar = false;
    public boolean copyrightEnabled = true;
    public boolean copyrightVisible = true;

    /********** 抽屉与悬浮菜单 **********/
    public boolean leftMenuEnabled = true;
    public boolean showLeftMenuIcon = true;
    public int leftMenuIcon = R.mipmap.ic_launcher;
    public String leftMenuBgType = "0";     // "0": 无背景图
    public int leftMenuBgRes = 0;
    public String drawerSlideMode = "2";    // "2": 手势打开
    public String drawerAnimation = "0";    // "0": 缩放, "1": 平移, "2": 无
    public boolean suspensionEnabled = true;
    public String suspensionPosition = "2"; // "1": 左, "2": 右

    /********** 布局 **********/
    public LayoutConfig layoutConfig = defaultLayout();
    public PartConfig partConfig = defaultParts();

    /********** 按键与退出 **********/
    public boolean physicalKeyEnabled = true;
    public boolean backKeyEnabled = true;
    public String backKeyMode = "0";
    public String exitMode = "0";           // "0": 确认对话框, "1": 再按一次退出
    public boolean lockOrientation = false;

    /********** 功能开关 **********/
    public boolean shareEnabled = true;
    public boolean shareImageEnabled = true;
    public boolean qrScanEnabled = true;
    public boolean qrCodeEnabled = true;
    public String qrResultMode = "0";       // "0": 结果交给 js, 其他: 打开结果
    public boolean scanPayEnabled = false;
    public boolean saveImageEnabled = true;
    public boolean copyImageUrlEnabled = true;
    public boolean copyUrlEnabled = true;
    public boolean openBrowserEnabled = true;
    public boolean screenOrientationEnabled = true;
    public boolean awakeBrowserEnabled = true;
    public boolean navigatorEnabled = true;
    public boolean navigatorLayoutEnabled = true;
    public boolean bottomTabEnabled = true;
    public boolean bottomTabLayoutEnabled = true;
    public boolean leftMenuLayoutEnabled = true;
    public boolean deviceIdentifierEnabled = true;
    public boolean phoneInfoEnabled = true;
    public boolean pushEnabled = true;
    public boolean pushTagEnabled = true;
    public String pushType = "1";           // "1": 极光, "2": 小米, "3": 华为
    public String pushIcon = "";            // 空: 应用图标
    public String pushSetting = "";
    public boolean gpsEnabled = true;
    public boolean locationEnabled = true;
    public boolean navEnabled = true;
    public boolean fingerprintEnabled = true;
    public boolean openAppEnabled = true;
    public boolean wifiNameEnabled = true;
    public boolean brightnessEnabled = true;
    public boolean downRefreshEnabled = true;
    public boolean videoEnabled = true;
    public boolean contactsEnabled = true;
    public boolean netListenEnabled = true;
    public boolean downloadEnabled = true;
    public boolean screenshotEnabled = true;
    public boolean audioBackstageEnabled = true;
    public boolean miniProgramEnabled = true;
    public boolean stepEnabled = true;
    public boolean newWindowEnabled = true;
    public boolean wxPayEnabled = true;
    public String wxPayAppId = "";
    public String wxPayMchId = "";
    public String wxPayKey = "";
    public String customEvent = "";         // 功能码 11 执行的脚本
    public String ad = "";                  // 启动页广告视频地址, 空: 无广告

    /********** 运行时状态 **********/
    public String qrResultCallback;         // 扫描结果回调 js 方法名
    public String cameraCallback;
    public List<String> imageUrls = new ArrayList<String>(); // 页面中可点开的图片
    private String phoneStateCallback;      // 设备标识回调 js 方法名
    private String description;             // 页面 description
    private String charset;

    /**
     * The first call creates the instance and runs init with this context; later calls return the
     * same object and ignore the context.
     */
    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
            instance.init(context);
        }
        return instance;
    }

    /**
     * init is not called here, so functionIcons on the given config keeps whatever value it
     * already has until init runs on it.
     */
    public static void setInstance(AppConfig config) {
        instance = config;
    }

    // 解析后补上 xml 中没有的运行时数据
    public void init(Context context) {
        // Each call replaces the map, so running init again rebuilds it rather than adding to it.
        functionIcons = new HashMap<String, Integer>();
        // The loop is inclusive, so it makes 15 entries, keys "0" to "14"; e.g. key "7" maps to
        // the id of drawable "function_icon_7".
        for (int i = 0; i <= 14; i++) {
            functionIcons.put(String.valueOf(i), ResourceUtils.getDrawableId(context, "function_icon_" + i));
        }
        // Restores an empty list if the field arrives null, so later code can add to it.
        if (imageUrls == null) {
            imageUrls = new ArrayList<String>();
        }
    }

    // 广告过滤规则, 由 UpdateFilterIpService 存入数据库
    public List<AdFilterRule> getAdFilterRules() {
        // Queries the database on every call through the shared DAO and returns a new list each
        // time; nothing is cached here.
        return MainApplication.ipDao.queryAll();
    }

    public String getPhoneStateCallback() {
        return phoneStateCallback;
    }

    public void setPhoneStateCallback(String phoneStateCallback) {
        this.phoneStateCallback = phoneStateCallback;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    // 未给标题的视频用页面的 description 作标题
    public String getVideoTitle() {
        // Returns whatever setDescription last stored, or null if it was never called.
        return description;
    }

    /**
     * Builds one home tab pointing at SERVER_URL, a six-item drawer, a four-item dropdown and a
     * two-item floating menu.
     */
    private static LayoutConfig defaultLayout() {
        LayoutConfig layout = new LayoutConfig();
        layout.tabLayout = new TabLayout();
        LayoutItem home = new LayoutItem();
        home.type = 3;
        home.title = "首页";
        home.titleText = "首页";
        // The home tab opens the server address defined above.
        home.url = SERVER_URL;
        home.reselectType = "2";
        layout.tabLayout.items.add(home);

        // Drawer items use function codes 0, 1, 2, 3, 7 and 8, in display order.
        layout.leftMenu = new LeftMenuConfig();
        layout.leftMenu.items.add(menuItem("分享", "0"));
        layout.leftMenu.items.add(menuItem("扫一扫", "1"));
        layout.leftMenu.items.add(menuItem("关于", "2"));
        layout.leftMenu.items.add(menuItem("清除缓存", "3"));
        layout.leftMenu.items.add(menuItem("刷新", "7"));
        layout.leftMenu.items.add(menuItem("退出", "8"));

        // The dropdown reuses the LeftMenuConfig type and has the same items as the drawer without
        // codes 3 and 8.
        layout.rightMenu = new LeftMenuConfig();
        layout.rightMenu.items.add(menuItem("分享", "0"));
        layout.rightMenu.items.add(menuItem("扫一扫", "1"));
        layout.rightMenu.items.add(menuItem("关于", "2"));
        layout.rightMenu.items.add(menuItem("刷新", "7"));

        // The image names follow the same "function_icon_N" pattern that init uses for its icon
        // keys.
        layout.floatMenuItems = new ArrayList<FloatMenuItem>();
        layout.floatMenuItems.add(floatItem("分享", "function_icon_0", "0"));
        layout.floatMenuItems.add(floatItem("刷新", "function_icon_7", "7"));
        return layout;
    }

    // 只有文字的菜单项; 抽屉按 actionType, 下拉菜单按 menuFunction 执行同一个功能码
    private static LayoutItem menuItem(String title, String code) {
        LayoutItem item = new LayoutItem();
        item.type = 3;
        item.title = title;
        item.actionType = code;
        item.menuFunction = code;
        return item;
    }

    /**
     * The text, image name and function code are copied into the item as given.
     */
    private static FloatMenuItem floatItem(String text, String image, String function) {
        FloatMenuItem item = new FloatMenuItem();
        item.btnText = text;
        item.btnImage = image;
        item.btnFunction = function;
        return item;
    }

    /**
     * Gives a non-null, empty items list, so callers can iterate without a null check.
     */
    private static PartConfig defaultParts() {
        PartConfig parts = new PartConfig();
        parts.items = new ArrayList<PartItem>();
        return parts;
    }
}
