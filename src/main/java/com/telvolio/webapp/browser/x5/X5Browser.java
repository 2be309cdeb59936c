/*
 * Extends the X5 WebView from com.tencent.smtt.sdk with the app's settings, clients and gestures.
 * Every constructor stores the context and runs initBrowser, which sets JavaScript, zoom, storage,
 * cache and user-agent options and installs X5BrowserClient, X5BrowserChromeClient and a download
 * listener. Listeners and the full-screen video container reach those clients later through
 * setters. loadUrl records the last page URL for getmOriginalUrl, while loadBaseUrl and postJs run
 * scripts without touching it. Touch dispatch reports vertical drag distance to an optional
 * listener and, when gesture navigation is on, turns horizontal swipes into back and forward
 * moves.
 */
package com.telvolio.webapp.browser.x5;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.browser.download.X5DownloadListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.CommonUtils;
import com.telvolio.webapp.utils.MainThreadHandler;
import com.telvolio.webapp.utils.ResourceUtils;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class X5Browser extends WebView {
    public Context context;
    /**
     * Field initializers run after the WebView superclass constructor, so getContext() already
     * returns the context here.
     */
    public final ActivityResult activityResult = new ActivityResult(getContext());
    public X5BrowserClient x5BrowserClient;
    public X5BrowserChromeClient x5BrowserChromeClient;

    /**
     * Set only by loadUrl; stays null until the first such load.
     */
    private String mOriginalUrl;
    public MainApplication application = null;

    public boolean isQRCodeJSCallbakc;
    private FrameLayout mVideo_fullView;
    private WebTouchLisetner webTouchLisetner;

    int mPointerId;
    float startYY;
    /**
     * Latest vertical scroll offset, updated by onScrollChanged.
     */
    public int top;

    public X5Browser(Context context) {
        super(context);
        this.context = context;
        initBrowser(context, null);
    }

    public X5Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBrowser(context, attrs);
    }

    public X5Browser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBrowser(context, attrs);
    }

    public X5Browser(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        this.context = context;
        initBrowser(context, attrs);
    }

    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadCallback;

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    public void setmOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        long currentTime = System.currentTimeMillis();

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        this.top = t;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Empty URLs and scripts calling hideDiv() keep the previous value; for example
        // loadUrl("javascript:hideDiv()") still runs but leaves mOriginalUrl as it was.
        if (!TextUtils.isEmpty(url) && !url.contains("hideDiv()")) {
           this.mOriginalUrl = url;
        }
    }

    /**
     * Loads through the superclass directly, so injected javascript: URLs never replace
     * mOriginalUrl.
     */
    public void loadBaseUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * Called once from each constructor after the context field is set. The application context
     * must be a MainApplication or the cast throws. The chrome client is built while
     * mVideo_fullView is still null, so a full-screen container only reaches it through
     * setVideoFullView.
     */
    public void initBrowser(final Context context, AttributeSet attrs) {
        //初始化application
            application = (MainApplication) context.getApplicationContext();
        //初始化 web setting
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);//允许运行JS
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS弹出窗口
        webSettings.setSupportMultipleWindows(false);//不支持多窗口
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true);//显示放大缩小的控件
        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        //密码等信息自动填充
        webSettings.setSavePassword(false);//保存密码提示  在 webview 中显示密码保存的对话框，提示用户是否要保存账号和密码，默认行为是 true
        webSettings.setSaveFormData(false);// 用来控制表单数据的自动填充.表单的数据是指网页上的明文，但是较为繁琐
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // 支持自动播放
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // On API levels below 18 the three named JavaScript interfaces are removed so pages cannot
        // call them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {// 删除WebView中js存在的漏洞
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // On these older levels the manager must be created before
            // CookieSyncManager.getInstance() is used elsewhere.
            CookieSyncManager.createInstance(context);
        }
        //自定义cache根据网络情况
        cacheControl(true);
        // cacheControl(true) has just chosen the initial cache mode from the network type; it also
        // enables file access, app cache and database storage again on each later call.
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能启用本地存储
        //HTML5的离线缓存为WEBVIEW加缓存
        webSettings.setAppCacheMaxSize(20971520L);//设置应用缓存大小 20MB
        // The 20971520 bytes above are 20 × 1024 × 1024, i.e. 20 MB. Geolocation data is stored in
        // the app-private directory that getDir creates for the name database.
        webSettings.setGeolocationDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationEnabled(true);//定位服务是否开启
        webSettings.setPluginState(WebSettings.PluginState.ON);//启用插件
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);  //提高渲染的优先级
        // 自适应显示网页  外层布局需要填充父容器
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);// 支持viewport
        // 是否允许在其他域中运行行的js脚本访问你的网页上的资源
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);//图片自动加载
        } else {
            webSettings.setLoadsImagesAutomatically(false); // 在onPageFinished方法中将图片显示动作放到WebView加载完成时
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 不允许https和http混合内容
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //去掉UA中的MQQBrowser
        String ua =  webSettings.getUserAgentString().replace("MQQBrowser", "") + " bsl/1.0";
        // Example: a default agent ending in "MQQBrowser/x Mobile" becomes one ending in "/x
        // Mobile bsl/1.0". The branches below build on this base string with an added suffix.
        webSettings.setUserAgent(ua);

        // userAgentType "1" appends a fixed MicroMessenger token, "2" appends customUserAgent only
        // when it is non-empty, and any other value keeps the base agent.
        if (AppConfig.getInstance(context).userAgentType.equals("1")) {
            webSettings.setUserAgentString(ua + " MicroMessenger/5.0.1");
        } else if (AppConfig.getInstance(context).userAgentType.equals("2")) {
            // 当userAgentType=2时候 CustomUA 表示自定义UA
            ResourceUtils.getString(context, "CustomUA");
            String customUA = AppConfig.getInstance(context).customUserAgent;
            if(!TextUtils.isEmpty(customUA)){
                webSettings.setUserAgentString(ua + " " + customUA);
            }
        }
        // 适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        //自定义WebViewClient
        x5BrowserClient = new X5BrowserClient(this);
        setWebViewClient(x5BrowserClient);

        //自定义WebChromeClient
        x5BrowserChromeClient = new X5BrowserChromeClient(this,mVideo_fullView);
        setWebChromeClient(x5BrowserChromeClient);

        //自定义下载
        this.setDownloadListener(new X5DownloadListener(context));
    }

    public void setBridge(Activity activity,WebViewJavaScripteCallback webViewJavaScripteCallback){
        // Pages reach the Bridge as window.local_telvolio_obj, the same object name the
        // page-finish scripts in LocalBrowserClient call to report description and charset.
        addJavascriptInterface(new Bridge(activity,this,webViewJavaScripteCallback),"local_telvolio_obj");
    }

    public void setJsToNavite(Activity activity,WebJsToNativeCallback webJsToNativeCallback){
        // Pages reach WebJsToNative as window.webToNavite.
        addJavascriptInterface(new WebJsToNative(webJsToNativeCallback),"webToNavite");
    }

    //监听后退键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, back moves one page back; inside MainActivity the event still goes on to
        // the superclass and its result is returned, elsewhere true marks it handled. With no
        // history the key is left to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) { //如果访问的不是第一个页面的话，则返回到上个页面
            goBack();
            if(context instanceof MainActivity ){
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //视频全屏容器  x5
    public void setVideoFullView(FrameLayout mVideo_fullView){
        // The chrome client was created with a null container, so this call is what supplies the
        // full-screen video view; the constructors have already built that client.
        this.mVideo_fullView = mVideo_fullView;
        x5BrowserChromeClient.setVideoFullView(mVideo_fullView);
    }

    //清除缓存
    public static void clearCacheFolder(Context context,int numDays) {
        // Deletes the two WebView database files and the external cache directory entry, then asks
        // CommonUtils to clear cache with numDays. Any exception stops the remaining steps and is
        // only printed.
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
            context.getExternalCacheDir().delete();
            CommonUtils.clearCache(context,numDays);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否使用缓存
     */
    public void  cacheControl(boolean isUse) {
        // With isUse, a network type other than 0 gives LOAD_DEFAULT and 0 gives LOAD_CACHE_ONLY;
        // without it every load bypasses the cache. File access, app cache and database storage
        // are enabled on every call, whichever mode is chosen.
        WebSettings settings = getSettings();
        if (isUse) {
            if (CommonUtils.getNetworkType(getContext()) != 0) {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // 设置可以访问文件
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
    }
    private int startX;
    private int startY;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Down records the start height; move and cancel report the vertical distance
                // since then, with the flag true only on cancel. Example: down at y=300 and a move
                // to y=420 reports 120, and upward drags give negative values.
                startYY = ev.getY();
                mPointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float range = ev.getY() - startYY;
                if(webTouchLisetner != null){
                    webTouchLisetner.onTouchMoveWithCancel(range,false);
                }
                break;
            }
             case MotionEvent.ACTION_CANCEL: {
                float range = ev.getY() - startYY;
                if(webTouchLisetner != null){
                    webTouchLisetner.onTouchMoveWithCancel(range,true);
                }
                break;
            }
        }
        // A new OnTouchListener is installed on every dispatched event, replacing the previous
        // one; each one reads and writes the shared startX and startY fields.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Unless gestureNavigation is "1", the listener returns at once and swipes do
                // nothing.
                if (!(AppConfig.getInstance(context).gestureNavigation.equals("1"))) {
                    //前进后退手势不打开
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getX();
                        startY = (int) event.getY();

                        break;
                    case MotionEvent.ACTION_UP:
                        int endX = (int) event.getX();
                        int endY = (int) event.getY();
                        // A swipe counts only when horizontal travel exceeds vertical travel.
                        // Example: down at (100,500) and up at (400,560) moves 300 right against
                        // 60 vertically, so it goes back if history allows; leftward swipes go
                        // forward the same way.
                        if (endX > startX
                                && canGoBack() && (endX - startX) >  Math.abs(startY - endY)) { // 向右 滑动跳转

                            goBack(); //后退
                        } else if (endX < startX
                                && canGoForward() && (startX - endX) > Math.abs(startY - endY)) { // 向左  滑动跳转

                            goForward(); //前进
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the WebView handle every touch as usual, including
                // scrolling.
                return false;
            }
        });
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setWebTouchLisetner(WebTouchLisetner webTouchLisetner){
        this.webTouchLisetner = webTouchLisetner;
    }

    public void setBrowserLisetner(X5BrowserClientListener browserLisetner){
        if(x5BrowserClient != null){
            x5BrowserClient .setX5BrowserClientListener(browserLisetner);
        }
    }

    public void setBrowserChromeClientListener(X5ChromeClientListener x5ChromeClientListener){
        if(x5BrowserChromeClient != null){
            x5BrowserChromeClient.setX5ChromeClientListener(x5ChromeClientListener);
            // x5BrowserClient receives the same listener as the chrome client, so both report to
            // one object.
            x5BrowserClient.setX5ChromeClientListener(x5ChromeClientListener);
        }
    }

    public X5BrowserChromeClient getX5BrowserChromeClient() {
        return x5BrowserChromeClient;
    }


    /**
     * Posts the script to the main thread, so callers on other threads can use it. From API 19 it
     * is evaluated with no result callback; below that it is loaded as a URL through loadBaseUrl,
     * which needs a javascript: prefix and leaves mOriginalUrl unchanged.
     */
    public void postJs(final String js){
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    X5Browser.this.evaluateJavascript(js, null);
                } else {
                    loadBaseUrl(js);
                }
            }
        });
    }
}
