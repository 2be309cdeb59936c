/*
 * A platform WebView subclass that applies the app's settings and user agent on construction and
 * installs its own page client, chrome client and download listener. It records the last loaded
 * page URL and scroll offset, and handles the back key and horizontal swipes through history. It
 * reports vertical drag distances to a listener and runs JavaScript on the main thread. Every
 * constructor calls initBrowser, so the two clients exist before any setter that forwards to them
 * is used. The full-screen video container is still null at construction and reaches the chrome
 * client only through setVideoFullView.
 */
package com.telvolio.webapp.browser.local;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.browser.download.LocalDownloadListener;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.CommonUtils;
import com.telvolio.webapp.utils.MainThreadHandler;

public class LocalBrowser extends WebView {

    public Context context;
    public final ActivityResult activityResult = new ActivityResult(getContext());
    public MainApplication application = null;

    /**
     * Holds the last non-empty string passed to loadUrl that does not contain hideDiv(). Scripts
     * run through loadBaseUrl or postJs never change it.
     */
    private String mOriginalUrl;//原始网址
    public LocalBrowserChromeClient localBrowserChromeClient;
    public LocalBrowserClient localBrowserClient;
    public ValueCallback<Uri> mUploadMessage;//for google browser
    public ValueCallback<Uri[]> mUploadCallback;//google browser for 5.0

    private FrameLayout mVideo_fullView;

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    public void setmOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }

    /**
     * Latest vertical scroll offset, updated on every scroll change.
     */
    public int top;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        top = t;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Only strings containing hideDiv() are excluded, so loading JavaScriptUtils.divJs keeps
        // the page URL. Other javascript: strings passed here are still recorded.
        if (!TextUtils.isEmpty(url) && !url.contains("hideDiv()")) {
            setmOriginalUrl(url);
        }
    }

    /**
     * Loads without updating mOriginalUrl; postJs uses it to run scripts before KitKat.
     */
    public void loadBaseUrl(String url) {
        super.loadUrl(url);
    }

    public LocalBrowser(Context context) {
        super(context);
        this.context = context;
        initBrowser(context, null);
    }

    public LocalBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBrowser(context, attrs);
    }

    public LocalBrowser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initBrowser(context, attrs);
    }

    public LocalBrowser(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        this.context = context;
        initBrowser(context, attrs);
    }


    /**
     * Runs from every constructor, so the client fields are set before the constructor returns.
     */
    public void initBrowser(Context context, AttributeSet attrs) {

        application = (MainApplication) context.getApplicationContext();

        WebSettings settings = getSettings();

        //settings 的设计
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is enabled only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Removes interfaces the system adds on releases older than 4.3, leaving only the
            // app's own bridges.
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, CookieSyncManager must exist before cookies are used.
            CookieSyncManager.createInstance(context);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }


        // Chooses the cache mode from the current network state.
        cacheControl(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // Web databases and geolocation data share the same private "database" directory.
        settings.setDatabasePath(this.getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setAppCacheMaxSize(20 * 1024 * 1024);
        settings.setGeolocationDatabasePath(this.getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadWithOverviewMode(true);//缩小图片
        settings.setUseWideViewPort(true);
        settings.setAllowUniversalAccessFromFileURLs(false);

        //load images
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            // Before KitKat, images are not loaded automatically.
            settings.setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // " bsl/1.0" is always appended. For example, with type "2" and custom agent "Foo", base
        // agent X becomes "X bsl/1.0 Foo", and an empty custom agent leaves "X bsl/1.0".
        String userAgent = settings.getUserAgentString() + " bsl/1.0";
        settings.setUserAgentString(userAgent);

        if (AppConfig.getInstance(context).userAgentType.equals("1")) {
            userAgent += " MicroMessenger/6.2 TBS/043305";
            settings.setUserAgentString(userAgent);
        } else if (AppConfig.getInstance(context).userAgentType.equals("2")) {
            String customUserAgent = AppConfig.getInstance(context).customUserAgent;
            if (!TextUtils.isEmpty(customUserAgent)) {
                settings.setUserAgentString(userAgent + " " + customUserAgent);
            }
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        }

        // The page client is created before the chrome client because
        // setBrowserChromeClientListener forwards to both. mVideo_fullView is still null here.
        localBrowserClient = new LocalBrowserClient(this);

        setWebViewClient(localBrowserClient);
        localBrowserChromeClient = new LocalBrowserChromeClient(this, mVideo_fullView);

        setWebChromeClient(localBrowserChromeClient);

        setDownloadListener(new LocalDownloadListener(context));


    }

    public void setVideoFullViewCallback(LocalBrowserChromeClient.VideoFullScreenCallback videoFullScreenCallback) {
        localBrowserChromeClient.setVideoFullScreenCallback(videoFullScreenCallback);
    }

    public void setBridge(Activity activity, WebViewJavaScripteCallback webViewJavaScripteCallback) {
        // Exposes the Bridge as window.local_telvolio_obj, the object that JavaScriptUtils scripts
        // call.
        this.addJavascriptInterface(new Bridge(activity, this, webViewJavaScripteCallback), "local_telvolio_obj");
    }

    public void setJsToNavite(Activity activity, WebJsToNativeCallback webJsToNativeCallback) {
        // Exposes the callback as window.webToNavite, used by JavaScriptUtils.innerHtmlShare.
        this.addJavascriptInterface(new WebJsToNative(webJsToNativeCallback), "webToNavite");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history available, back navigates back. Inside MainActivity, the event is also
        // passed to the superclass; elsewhere it is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            goBack();
            if (context instanceof MainActivity) {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setVideoFullView(FrameLayout mVideo_fullView) {
        this.mVideo_fullView = mVideo_fullView;
        localBrowserChromeClient.setVideoFullView(mVideo_fullView);
    }

    /**
     * Deletes the webview.db and webviewCache.db databases, then clears cached files through
     * CommonUtils using numDays. Any exception is printed and swallowed.
     */
    public static void clearCacheFolder(Context context, int numDays) {

        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
            CommonUtils.clearCache(context, numDays);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With useCache, a network type of 0 from CommonUtils selects LOAD_CACHE_ONLY and any other
     * value selects LOAD_DEFAULT; without useCache, caching is off. In every case, file access,
     * app cache, database and DOM storage are enabled.
     */
    public void cacheControl(boolean useCache) {
        final WebSettings settings = this.getSettings();
        if (useCache) {
            if (CommonUtils.getNetworkType(getContext()) != 0) {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Press position for the swipe-navigation gesture, kept in fields so it survives listener
     * replacement.
     */
    private int startX;
    private int startY;

    /**
     * Y position at ACTION_DOWN, the base for drag distances reported to webTouchLisetner.
     */
    float startYY;
    int mPointerId;

    private WebTouchLisetner webTouchLisetner;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startYY = event.getY();
                mPointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is positive when dragging down; for example, down at y 100 and move to
                // y 160 reports 60 with cancel false. ACTION_UP reports nothing, and ACTION_CANCEL
                // reports with cancel true.
                float moveDistance = event.getY() - startYY;
                int touchSlop3 = ViewConfiguration.get(context).getScaledTouchSlop();
                if (webTouchLisetner != null) {
                    webTouchLisetner.onTouchMoveWithCancel(moveDistance, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                float cancelDistance = event.getY() - startYY;
                if (webTouchLisetner != null) {
                    webTouchLisetner.onTouchMoveWithCancel(cancelDistance, true);
                }
                break;

        }

        // Each dispatched event sets a new listener that replaces the previous one. This works
        // because the gesture start is kept in fields rather than in the listener.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swipe navigation works only when gestureNavigation is "1"; otherwise the touch
                // goes straight to the WebView.
                if (!AppConfig.getInstance(context).gestureNavigation.equals("1")) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //记录开始按下的位置
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        int stopX = (int) event.getX();
                        int stopY = (int) event.getY();
                        //在手指抬起的时候判断横坐标
                        if (stopX > startX && canGoBack()) {
                            if (stopX - startX > Math.abs(startY - stopY)) {
                                goBack();
                                break;
                            }
                        }
                        if (stopX < startX && canGoForward()) {
                            if (startX - stopX > Math.abs(startY - stopY)) {
                                goForward();
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Always returns false, so the WebView still scrolls and clicks normally.
                return false;
            }
        });
        return super.dispatchTouchEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setWebTouchLisetner(WebTouchLisetner webTouchLisetner) {
        this.webTouchLisetner = webTouchLisetner;
    }

    public void setBrowserLisetner(LocalBrowserClientListener localBrowserClientListener) {
        if (localBrowserClient != null) {
            localBrowserClient.setLocalBrowserClientListener(localBrowserClientListener);
        }
    }

    /**
     * Both clients receive the same listener. The guard checks only the chrome client, which
     * relies on initBrowser having created both.
     */
    public void setBrowserChromeClientListener(LocalChromeClientListener localChromeClientListener) {
        if (localBrowserChromeClient != null) {
            localBrowserChromeClient.setLocalChromeClientListener(localChromeClientListener);
            localBrowserClient.setLocalChromeClientListener(localChromeClientListener);
        }
    }

    public LocalBrowserChromeClient getLocalBrowserChromeClient() {
        return localBrowserChromeClient;
    }

    /**
     * Scripts always run on the main thread. Before KitKat, the script is loaded through
     * loadBaseUrl so it is not recorded as mOriginalUrl.
     */
    public void postJs(final String js){
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // KITKAT 4.4 一下版本不支持evaluateJavascript
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(js, null);
                } else {
                    loadBaseUrl(js);
                }
            }
        });

    }

}
