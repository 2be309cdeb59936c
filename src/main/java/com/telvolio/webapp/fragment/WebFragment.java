/*
 * Shows one web page inside MainActivity, using either LocalBrowser or X5Browser as isLocalWebview
 * decides, and keeps the activity's navigation bar, tab bar, status bar and pull-to-refresh in
 * step with that page. onCreateView creates the hook, registers the local broadcast receiver and
 * inflates a layout chosen from AppConfig; initView reads the timeouts and calls initWebview,
 * which wires the client listeners and starts the first load. Page start, progress, ready and
 * error callbacks drive the loading dialog, the progress bar, the timeout thread, the error view,
 * script injection and setConfig, which applies per-URL part settings or falls back to control().
 * Page script reaches native code through the WebJsToNativeCallback methods, and results from
 * pickers, the camera, fingerprint checks and broadcasts go back to the page as JavaScript.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jsyh.fingerpirnt.FingerprintChecker;
import com.jsyh.fingerpirnt.base.FingerprintEvents;
import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.config.Constants;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.component.SportStepCommponent;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.dialog.listener.UploadClickListener;
import com.telvolio.webapp.eventbus.HookLifecycle;
import com.telvolio.webapp.eventbus.WebFragmentHook;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.PartItem;
import com.telvolio.webapp.utils.AnimationUtils;
import com.telvolio.webapp.utils.CameraHelper;
import com.telvolio.webapp.utils.CommonUtils;
import com.telvolio.webapp.utils.ContentObserverUtils;
import com.telvolio.webapp.utils.DownloadUtils;
import com.telvolio.webapp.utils.MainThreadHandler;
import com.telvolio.webapp.utils.PermissionUtils;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.utils.ScanHelper;
import com.telvolio.webapp.views.MenuPopupWindow;
import com.flyco.systembar.SystemBarHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.PickerManager;
import droidninja.filepicker.utils.ImageCaptureManager;
import droidninja.filepicker.utils.Orientation;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.yokeyword.swipebackfragment.SwipeBackLayout;

/**
 * The fragment is its own listener for most of its views and dialogs: the error-page reload button
 * and the nav buttons (onClick), the popup menu (onItemClick), long presses on the browser, touch
 * moves from the browser, the upload chooser, dialog cancel, tab reselect and pull-to-refresh. It
 * also implements the bridge callbacks that page script calls.
 */
@SuppressWarnings("All")
public class WebFragment extends BaseFragment implements android.content.DialogInterface.OnCancelListener, View.OnLongClickListener, AdapterView.OnItemClickListener, WebJsToNativeCallback, WebTouchLisetner, UploadClickListener, OnTabReselectListener, OnRefreshListener {
    /**
     * Filled only by onAwakeOtherBrowser for external browser type "0"; only its first entry is
     * ever opened.
     */
    private List<ResolveInfo> browserList;//浏览器列表
    private MenuPopupWindow popuWindow;
    /**
     * Chosen once in onCreateView from fullScreen, showNavigationBar and webViewType; it is not
     * used again after the first inflate.
     */
    private int rootLayoutId;
    /**
     * Set in onAttach by a direct cast, so the fragment can only be attached to a MainActivity;
     * any other host throws ClassCastException there.
     */
    private MainActivity mMainActivity;
    private ViewStub mErrorStub;
    private ProgressBar webProgress; //webview进度条
    private ImageCaptureManager imageCaptureManager;  //拍照管理器
    /**
     * Guards a one-time CheckUpdate(1) post: whichever comes first of page error, page ready or
     * the load-timeout dialog posts it and clears this flag. The "isFirstLoad" argument can start
     * it as false, so no check is posted at all.
     */
    private boolean isFirstLoad = true;  //是否第一次加载
    /**
     * Title shown in the activity's title view; setConfig, setNavTitle and setTitleText overwrite
     * it, and a non-empty value set while isPart is true blocks later page titles.
     */
    private String titleText = ""; //导航栏标题
    private ConfirmDialog qrDialog; //二维码扫描对话框
    public X5Browser x5Browser; //x5内核webview
    private LocalBrowser localBrowser; //原生webview
    private LinearLayout errorLayout;//错误提示页面
    /**
     * Set before a load the user already sees as a refresh (pull-to-refresh, or tab reselect "2"),
     * so pageStartedListener skips the loading dialog; pageReadyListener clears it.
     */
    private boolean isPullRefreshAction; //是否下拉刷新操作
    private ClassicsHeader header;
    private SmartRefreshLayout mRefreshLayout;
    private BottomSheetDialog bottomSheetDialog;
    private FingerprintChecker mFingerprintIdentify;//指纹识别
    /**
     * Identity token for the timeout loop: a LoadingTimerThread keeps running only while this
     * field still refers to itself, so start() replacing it or TimingStop() nulling it makes the
     * old thread leave after its current one-second sleep.
     */
    private LoadingTimerThread thread;
    /**
     * Both timeouts are in seconds, because they are compared with timer, which the timer thread
     * increments once per one-second sleep.
     */
    private int loadingTime_70;//进度未到70%时的超时秒数
    private int loadingTime_100;//进度未到100%时的超时秒数
    private AudioManager audioManager; //音频管理器
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private WebFragmentReceiver broadcastReceiver;//接收器
    /**
     * Position of this fragment's tab in layoutConfig's tab items; initWebview, setTitleText and
     * getFunction "14" index the item list with it, so it must be a valid position even for
     * fragments opened outside a tab (argument missing gives 0).
     */
    private int index;    //第几个菜单
    private String leftBtnFunction;
    private String rightBtnFunction;
    public boolean isTab;   //是否处于tab里面
    /**
     * True for a freshly pushed fragment; onBackStackChanged clears it on its first call, so only
     * later calls treat the fragment as one being returned to.
     */
    private boolean newFragment;
    private String url;
    private int timer = 0;  //已计时秒数
    /**
     * Latest page progress (0 to 100) written by the chrome listeners on the UI thread and read by
     * LoadingTimerThread; start() resets it to 0 for each new page.
     */
    private int loadProgress = 0;
    /**
     * Fallback in seconds for either loading timeout when its config string is empty.
     */
    private int defautl_time = 20; //当用户没有设置 加载超时时间 就使用默认时间
    /**
     * Value shown on the progress bar; once it is 100, the next progress callback schedules the
     * bar to hide after 800 ms and puts it back to 0.
     */
    private int webProgressPer = 0;
    /**
     * True while the current URL matched a partConfig item in setConfig; control() returns at once
     * in that case so the part settings are not overwritten with defaults, and setNavTitle keeps a
     * part title.
     */
    private boolean isPart = false;
    /**
     * The IS_LONG_* fields hold overrides saved when a bridge call passes isLong "1" (or, for nav
     * alpha, anything equal to "1"); control() prefers each non-empty one over the app default
     * when it restyles a page that matched no part item. Empty means no override, and nothing in
     * this class clears them once set.
     */
    private String IS_LONG_REFRESH = "";
    private String IS_LONG_BOTTOM = "";
    private String IS_LONG_NAVIGATE = "";
    private String IS_LONG_NAV_ALPHA = "";
    private String IS_LONG_TAB_ALPHA = "";
    private String IS_LONG_LEFT_BUTTON_FUNCTION = "";
    private String IS_LONG_LEFT_BUTTON_IMG = "";
    private String IS_LONG_RIGHT_BUTTON_FUNCTION = "";
    private String IS_LONG_RIGHT_BUTTON_IMG = "";
    private String IS_LONG_NAVBAR_COLOR = "";
    private String IS_LONG_TABBAR_COLOR = "";
    /**
     * Created in onCreateView before initView runs, so initView's initLocation and every later
     * callback can use it; onDestroyView and onDestroy also use it.
     */
    private WebFragmentHook hook;


    /**
     * Returns a fragment with no arguments, so onCreate leaves url null, index 0, isTab false,
     * newFragment false and isFirstLoad true.
     */
    public static WebFragment newInstance() {
        return new WebFragment();
    }

    /**
     * Picks the browser with CommonUtils.isLocalBrowser rather than isLocalWebview; the matching
     * field is only set by initWebview, so this must not be called before the view has been
     * created.
     */
    public void setBrowserLayerType(int layerType) {
        if (CommonUtils.isLocalBrowser(getContext())) {
            localBrowser.setLayerType(layerType, null);
        } else {
            x5Browser.setLayerType(layerType, null);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mMainActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field below keeps its initializer; with a bundle, missing keys
        // give false, null or 0, so a bundle lacking "isFirstLoad" turns off the first-load update
        // check.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFirstLoad = bundle.getBoolean("isFirstLoad");
            titleText = bundle.getString("titleText");
            url = bundle.getString("url");
            index = bundle.getInt("tab_index");
            isTab = bundle.getBoolean("is_tab");
            newFragment = bundle.getBoolean("newFragment");

        }
        // The focus listener does nothing; it exists only as the key that pairs requestAudioFocus
        // in onPause with abandonAudioFocus in onResume, since the audio manager matches the two
        // by listener.
        audioManager = (AudioManager) mMainActivity.getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new hook and receiver are made on each onCreateView, and onDestroyView unregisters the
        // receiver, so every registration made here has exactly one matching unregister.
        hook = new WebFragmentHook();
        hook.onCreateFragment(this);
        broadcastReceiver = new WebFragmentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.com.jsyh.pushlibrary.jpush.setTag");
        filter.addAction("com.telvolio.webapp.activity.MainActivity.Mi");
        filter.addAction("com.momo.zxing.utils.LongClickImage");
        filter.addAction("weibo_share_callback");
        filter.addAction("weibo_login_callback");
        filter.addAction("hw_push_callback");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, filter);
        // A retained root view is reused when the view is created again (for example when the
        // fragment comes back from the back stack); it must first be detached from its old parent
        // because a view can have only one parent.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            // Layout choice: full-screen with a navigation bar gives a *_full layout, every other
            // case gives the normal one, and webViewType "1" picks the X5 variant over the local
            // one. Example: fullScreen enabled, showNavigationBar false, webViewType "2" gives
            // fragment_local_web.
            if (CommonUtils.isEnabled(mAppConfig.fullScreen)) {
                if (mAppConfig.showNavigationBar) {
                    if ("1".equals(mAppConfig.webViewType)) {
                        rootLayoutId = R.layout.fragment_x5_web_full;//全屏模式
                    } else {
                        rootLayoutId = R.layout.fragment_local_web_full;//全屏模式
                    }
                } else {
                    if ("1".equals(mAppConfig.webViewType)) {
                        rootLayoutId = R.layout.fragment_x5_web;
                    } else {
                        rootLayoutId = R.layout.fragment_local_web;
                    }
                }
            } else {
                if ("1".equals(mAppConfig.webViewType)) {
                    rootLayoutId = R.layout.fragment_x5_web;
                } else {
                    rootLayoutId = R.layout.fragment_local_web;
                }
            }
            mRootView = inflater.inflate(rootLayoutId, container, false);
            initView(mRootView);

        }
        // Tab fragments return the plain view; others are wrapped in a SwipeBackLayout, and
        // mRootView is replaced by the wrapper so the instanceof check stops a second wrap when
        // the retained view is reused.
        if (isTab) {
            //说明是在tab项里面的webfragment
            return mRootView;
        }
        if (!(mRootView instanceof SwipeBackLayout)) {
            mRootView = attachToSwipeBack(mRootView);
            return mRootView;
        }
        return mRootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Any loading dialog still showing is dismissed whenever the fragment comes back to the
        // foreground.
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (isLocalWebview()) {
            if (localBrowser != null)
                localBrowser.onResume();
        } else {
            if (x5Browser != null)
                x5Browser.onResume();
        }
        // dynamicLeftNavigation lives on the activity and is written by setConfig, control and
        // controlNavLeftMenu, so the left button here runs whatever function was last set there.
        if (!TextUtils.isEmpty(((MainActivity) getActivity()).dynamicLeftNavigation)) {
            leftBtnFunction = ((MainActivity) getActivity()).dynamicLeftNavigation;
        }
        // The screenshot content observer is stored on the activity, so it is registered at most
        // once even when several fragments resume.
        if (mMainActivity.startScreenshort) {
            if (mMainActivity.contentObserver == null) {
                mMainActivity.contentObserver = ContentObserverUtils.register(getActivity());
            }
        }
        // Releases the transient focus taken in onPause unless backgroundAudio is "1", in which
        // case neither call is made.
        if (audioManager != null && !Constants.backgroundAudio.equals("1")) {
            //恢复后台音频
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    @Override
    public void onPause() {
        Log.e("tag", "onPause :" + getUrl());
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (isLocalWebview()) {
            if (localBrowser != null)
                localBrowser.onPause();
        } else {
            if (x5Browser != null)
                x5Browser.onPause();
        }
        // Stops any fingerprint identification started by initFingerprint so it does not run while
        // the fragment is paused.
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        if (audioManager != null && !Constants.backgroundAudio.equals("1")) {
            // The loop calls requestAudioFocus first and increments count only when the request
            // was not granted, so it stops on the first grant or after 10 calls; the empty body
            // means no delay between attempts.
            int count = 0;
            // 最多尝试10次获取音频焦点
            while (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED && ++count < 10) {
            }
        }
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("tag", "onStop :" + getUrl());

    }

    @Override
    public void onDestroyView() {
        Log.e("tag", "onDestoryView :" + getUrl());
        if (loadingView != null) {
            loadingView.dismiss();
        }
        // The hook and receiver are released here rather than in onDestroy because onCreateView
        // creates new ones each time the view is rebuilt.
        hook.onDestory();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);//注销
        super.onDestroyView();
        // A tab fragment's root view is retained and handed back by the next onCreateView, so it
        // is detached here so it can be added to a new container later.
        if (isTab) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The browser is destroyed only here, not in onDestroyView, because the retained root
        // view, and the browser inside it, can be shown again after the view is recreated.
        hook.stopLocation();
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        if (isLocalWebview()) {
            if (localBrowser != null)
                localBrowser.destroy();
        } else {
            if (x5Browser != null)
                x5Browser.destroy();
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // Only hides the activity title; it never makes it visible again, so that is left to other
        // code.
        if (!mAppConfig.showTitle) {
            ((MainActivity) getActivity()).title.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initView(View view) {
        // The timeouts are parsed with Integer.parseInt, so a non-numeric config value throws
        // NumberFormatException here; an empty one falls back to defautl_time (20 seconds).
        if (TextUtils.isEmpty(mAppConfig.loadingTimeout70)) {
            loadingTime_70 = defautl_time;
        } else {
            loadingTime_70 = Integer.parseInt(mAppConfig.loadingTimeout70);
        }
        if (TextUtils.isEmpty(mAppConfig.loadingTimeout100)) {
            loadingTime_100 = defautl_time;
        } else {
            loadingTime_100 = Integer.parseInt(mAppConfig.loadingTimeout100);
        }

        // The error layout stays an uninflated stub until the first page error inflates it.
        mErrorStub = (ViewStub) view.findViewById(R.id.vsErrorLayout);
        webProgress = (ProgressBar) view.findViewById(R.id.webProgress);
        webProgress.setMax(100);
        if (!mAppConfig.showProgressBar) {
            webProgress.setVisibility(View.GONE);
        }
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // With a transparent status bar and no full-screen mode, the refresh layout gets a top
        // padding equal to the status bar height, doubled below Lollipop; for example a 24 px
        // status bar gives 48 px on KitKat.
        if (CommonUtils.isEnabled(mAppConfig.transparentStatusBar)) {
            if (!CommonUtils.isEnabled(mAppConfig.fullScreen)) {
                int barHeight = SystemBarHelper.getStatusBarHeight(getContext());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    barHeight = SystemBarHelper.getStatusBarHeight(getContext()) * 2;
                }
                mRefreshLayout.setPadding(mRefreshLayout.getPaddingLeft(), barHeight, mRefreshLayout.getPaddingRight(), mRefreshLayout.getPaddingBottom());
                mRefreshLayout.requestLayout();
            }
        }
        header = (ClassicsHeader) view.findViewById(R.id.header);
        header.setHeaderBackgroundColor(Color.WHITE);
        // Only the starting state; control() and onJsRefreshEnable change it later for each page.
        mRefreshLayout.setEnableRefresh(mAppConfig.pullRefreshEnabled);
        mRefreshLayout.setOnRefreshListener(this);
        // Must run after mRefreshLayout and webProgress are assigned, since initWebview starts
        // loading and the page callbacks use both views.
        initWebview(view);

        if (mAppConfig.locationEnabled) {
            hook.initLocation();
        }
        //调试版开启webview调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents follows the build: it is enabled only when the
            // application is debuggable.
            WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        }


    }


    /**
     * Both branches follow the same steps for their browser type: attach the bridge and the
     * JS-to-native callbacks, disable the vertical scroll bar, hand over the activity's
     * frameLayout for full-screen video, install the listeners, then start the first load.
     */
    private void initWebview(View view) {
        if (isLocalWebview()) {
            localBrowser = (LocalBrowser) view.findViewById(R.id.localBrowser);
            localBrowser.setBridge(getActivity(), this);
            localBrowser.setJsToNavite(getActivity(), this);
            // The touch listener returns false, so the browser's own touch handling and the
            // long-press listener still receive every event.
            localBrowser.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            localBrowser.setVerticalScrollBarEnabled(false);
            localBrowser.setVideoFullView((FrameLayout) getActivity().findViewById(R.id.frameLayout));
            localBrowser.setVideoFullViewCallback(mMainActivity);
            initLocalBrowserLinstener();
            // The tab item's URL replaces the url argument only when the fragment is not new, the
            // item URL is non-empty and differs from url, and the item has no default URL.
            // Example: newFragment false, item URL "A", url "B", default URL empty gives "A"; with
            // a default URL set it loads "B".
            if (!newFragment && !TextUtils.isEmpty(mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getUrl()) && !mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getUrl().equals(url) && TextUtils.isEmpty(mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getDefaultUrl())) {
                localBrowser.loadUrl(mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getUrl());
            } else {
                localBrowser.loadUrl(url);
            }
        } else {
            //use x5 webview
            x5Browser = (X5Browser) view.findViewById(R.id.browser);
            x5Browser.setVisibility(View.VISIBLE);
            x5Browser.setBridge(getActivity(), this);
            x5Browser.setJsToNavite(getActivity(), this);
            x5Browser.getView().setVerticalScrollBarEnabled(false);
            x5Browser.setVideoFullView((FrameLayout) getActivity().findViewById(R.id.frameLayout));
            x5BrowserListener();
            if (!newFragment && !TextUtils.isEmpty(mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getUrl()) && !mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getUrl().equals(url) && TextUtils.isEmpty(mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getDefaultUrl())) {
                x5Browser.loadUrl(mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getUrl());
            } else {
                x5Browser.loadUrl(url);
            }
            // Video parameters are passed to the X5 extension only when x5VideoParams is on and
            // the chrome client exists; any exception from the extension call is logged and the
            // page keeps loading.
            if (mAppConfig.x5VideoParams) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("standardFullScreen", false);
                bundle.putBoolean("supportLiteWnd", false);
                bundle.putInt("DefaultVideoScreen", 2);
                try {
                    if (x5Browser.getX5BrowserChromeClient() != null) {
                        x5Browser.getX5WebViewExtension().invokeMiscMethod("setVideoParams", bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    private void x5BrowserListener() {
        // Touch moves from the browser go to onTouchMoveWithCancel, which hides or shows the bars
        // while scrolling.
        x5Browser.setWebTouchLisetner(this);
        x5Browser.setBrowserLisetner(new X5BrowserClientListener() {

            // On error the listener dismisses the loading dialog, ends any refresh, hides the
            // browser, sets webError and shows the error layout with the code and a message;
            // pageStartedListener reverses the visibility when the next load starts.
            @Override
            public void pageErrorListener(X5Browser browser, String url, int code) {
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                if (loadingView != null) {
                    //关闭等待加载框
                    loadingView.dismiss();
                }
                mRefreshLayout.finishRefresh(true);
                x5Browser.setVisibility(View.GONE);
                webError = true;
                // ViewStub.inflate can run only once, so the first error keeps the inflated layout
                // in errorLayout and later errors just show it again; the reload button's clicks
                // reach onClick.
                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                TextView errorView = (TextView) errorLayout.findViewById(R.id.error);
                ((TextView) errorLayout.findViewById(R.id.errorCode)).setText("错误代码: " + code);
                // Message choice: network type 0 gives the network error text; otherwise the X5
                // timeout code gives the timeout text, and any other code the generic connection
                // error.
                if (CommonUtils.getNetworkType(getContext()) == 0) {
                    // 网络未连接
                    errorView.setText("网络错误");
                } else {
                    if (code == com.tencent.smtt.sdk.WebViewClient.ERROR_TIMEOUT) {
                        errorView.setText("网络连接超时");
                    } else {
                        errorView.setText("连接错误");
                    }
                }
            }

            @Override
            public void pageReadyListener(X5Browser browser, String url) {
                // Gives the page a new, empty image list before the first script sends the src of
                // each img whose class contains bslImgClick to readImageUrl; onImageClick later
                // looks clicked URLs up in this list.
                mAppConfig.imageUrls = new ArrayList<String>();
                String collectImagesJs = " javascript:(function () {" +
                        "            var objs = document.getElementsByTagName('img');" +
                        "            for (var i = 0; i < objs.length; i++) {" +
                        "                var className = objs[i].getAttribute('class');" +
                        "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
                        "                }" +
                        "            }" +
                        "        })()";

                JavaScriptUtils.postJsInWebView(getContext(), x5Browser, collectImagesJs);
                // Makes each matching image call openImage with its src when tapped, which arrives
                // here as onImageClick.
                String bindImageClickJs = "javascript:(function () {" +
                        "var objs = document.getElementsByTagName('img');" +
                        "for (var i = 0; i < objs.length; i++) {" +
                        "var className = objs[i].getAttribute('class');" +
                        "if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "objs[i].onclick=function(){ " +
                        "window.local_telvolio_obj.openImage(this.src);" +
                        "}} " +
                        "}})()";
                JavaScriptUtils.postJsInWebView(getContext(), x5Browser, bindImageClickJs);
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                mRefreshLayout.finishRefresh(true);
                isPullRefreshAction = false;
                // The dialog is dismissed only while the fragment is resumed; onResume dismisses
                // it otherwise.
                if (loadingView != null && isResumed()) {
                    //关闭等待加载框
                    loadingView.dismiss();
                }
            }

            @Override
            public void pageStartedListener(X5Browser browser, String url, Bitmap favicon) {
                // Clearing webLoadOk lets the progress listener inject the scripts again for the
                // page now starting.
                webLoadOk = false;
                // With no network only a toast is shown and any refresh is ended, and neither the
                // loading dialog nor the timeout thread is started; otherwise the dialog appears
                // only for loadingStyle "1" and not during a pull refresh.
                if (CommonUtils.getNetworkType(context) == 0) {
                    CommonUtils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    if (loadingView != null && !isPullRefreshAction && !TextUtils.isEmpty(mAppConfig.loadingStyle) && mAppConfig.loadingStyle.equals("1")) {
                        loadingView.show();
                    }
                    if (mAppConfig.loadingTimeoutEnabled) {
                        start();
                    }
                }
                // A new load hides a visible error layout and shows the browser again; for X5 this
                // is the only place that reverses pageErrorListener.
                if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    x5Browser.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void pageBeforeStartListeners(X5Browser browser, String url) {
            }

        });
        x5Browser.setBrowserChromeClientListener(new X5ChromeClientListener() {

            @Override
            public void pageProgressListener(X5Browser browser, int progress) {
                // setConfig runs only when the reported URL differs from rememberUrl, so part
                // styling is applied once per navigation instead of on every progress step.
                if (!TextUtils.isEmpty(browser.getUrl())) {
                    if (!rememberUrl.equals(browser.getUrl())) {
                        setConfig(browser.getUrl());
                        rememberUrl = browser.getUrl();
                    }
                }
                // Script injection happens once per page, when progress first reaches 90; for X5
                // it is delayed by 1000 ms, and the injectOk call runs only after plz.js has been
                // injected.
                if (browser.getProgress() >= 90) {
                    if (!webLoadOk) {
                        webLoadOk = true;
                        //注入JS
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                JavaScriptUtils.injectJSFile(getContext(), x5Browser, "plz.js");
                                String plzJS = "javascript:(!function(){window.local_telvolio_obj.injectOk();}())";
                                JavaScriptUtils.postJsInWebView(getContext(), x5Browser, plzJS);
                            }
                        }, 1000);
                        if (mAppConfig.videoJsEnabled) {
                            JavaScriptUtils.postJsInWebView(context, x5Browser, JavaScriptUtils.videoJS);
                        }

                    }
                }
                loadProgress = progress;
                // Progress bar handling for loadingStyle "0": progress values are shown as they
                // arrive, and the callback after the bar reached 100 schedules it to hide 800 ms
                // later. Example: 40, 100, 100 shows 40, then 100, then hides and resets
                // webProgressPer to 0.
                if (webProgressPer == 100 && !TextUtils.isEmpty(mAppConfig.loadingStyle) && mAppConfig.loadingStyle.equals("0")
                        && mAppConfig.showProgressBar) {
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = progress;
                    if (!TextUtils.isEmpty(mAppConfig.loadingStyle) && mAppConfig.loadingStyle.equals("0") && mAppConfig.showProgressBar) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }

                }

            }

            @Override
            public void receivedTitleListener(X5Browser browser, String title) {
                // Page titles go through setNavTitle, which ignores them while a part title is in
                // force.
                setNavTitle(title);
            }
        });
        // Long presses on the page go to onLongClick, which decides whether to show the bottom
        // sheet.
        x5Browser.setOnLongClickListener(this);
    }

    private void initLocalBrowserLinstener() {
        localBrowser.setWebTouchLisetner(this);
        // Same steps as the X5 listeners, with three differences: the timeout code is
        // WebViewClient.ERROR_TIMEOUT, injection starts at 80 percent without delay, and
        // error-view visibility is restored in pageReadyListener instead of pageStartedListener.
        localBrowser.setBrowserLisetner(new LocalBrowserClientListener() {
            @Override
            public void pageErrorListener(LocalBrowser browser, String url, int code) {
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                if (loadingView != null) {
                    //关闭等待加载框
                    loadingView.dismiss();
                }
                mRefreshLayout.finishRefresh(true);
                localBrowser.setVisibility(View.GONE);
                webError = true;
                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                TextView errorView = (TextView) errorLayout.findViewById(R.id.error);
                ((TextView) errorLayout.findViewById(R.id.errorCode)).setText("错误代码: " + code);
                if (CommonUtils.getNetworkType(getContext()) == 0) {
                    // 网络未连接
                    errorView.setText("网络错误");
                } else {
                    if (code == WebViewClient.ERROR_TIMEOUT) {
                        errorView.setText("网络连接超时");
                    } else {
                        errorView.setText("连接错误");
                    }
                }
            }

            @Override
            public void pageReadyListener(LocalBrowser browser, String url) {
                mAppConfig.imageUrls = new ArrayList<String>();
                String collectImagesJs = " javascript:(function () {" +
                        "            var objs = document.getElementsByTagName('img');" +
                        "            for (var i = 0; i < objs.length; i++) {" +
                        "                var className = objs[i].getAttribute('class');" +
                        "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
                        "                }" +
                        "            }" +
                        "        })()";

                JavaScriptUtils.postJsInWebView(getContext(), localBrowser, collectImagesJs);
                String bindImageClickJs = "javascript:(function () {" +
                        "var objs = document.getElementsByTagName('img');" +
                        "for (var i = 0; i < objs.length; i++) {" +
                        "var className = objs[i].getAttribute('class');" +
                        "if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "objs[i].onclick=function(){ " +
                        "window.local_telvolio_obj.openImage(this.src);" +
                        "}} " +
                        "}})()";
                JavaScriptUtils.postJsInWebView(getContext(), localBrowser, bindImageClickJs);
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                mRefreshLayout.finishRefresh(true);
                isPullRefreshAction = false;
                if (loadingView != null && isResumed()) {
                    //关闭等待加载框
                    loadingView.dismiss();
                }
                // The browser is shown again only when this load had no error; webError is then
                // cleared so the next page starts clean. An error followed by ready for the same
                // page keeps the error layout up.
                if (!webError) {
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.GONE);
                    }
                    localBrowser.setVisibility(View.VISIBLE);
                }
                webError = false;

            }

            @Override
            public void pageStartedListener(LocalBrowser browser, String url, Bitmap favicon) {
                webLoadOk = false;
                if (CommonUtils.getNetworkType(context) == 0) {
                    CommonUtils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    if (loadingView != null && !isPullRefreshAction && !TextUtils.isEmpty(mAppConfig.loadingStyle) && mAppConfig.loadingStyle.equals("1")) {
                        loadingView.show();
                    }
                    if (mAppConfig.loadingTimeoutEnabled) {
                        start();
                    }
                }
            }

            @Override
            public void pageBeforeStartListeners(LocalBrowser browser, String url) {
            }

        });
        localBrowser.setBrowserChromeClientListener(new LocalChromeClientListener() {

            @Override
            public void pageProgressListener(LocalBrowser browser, int progress) {
                if (!TextUtils.isEmpty(browser.getUrl())) {
                    if (!rememberUrl.equals(browser.getUrl())) {
                        setConfig(browser.getUrl());
                        rememberUrl = browser.getUrl();
                    }
                }
                if (browser.getProgress() >= 80) {
                    if (!webLoadOk) {
                        webLoadOk = true;
                        //注入JS
                        JavaScriptUtils.injectJSFile(getContext(), localBrowser, "plz.js");
                        String plzJS = "javascript:(!function(){window.local_telvolio_obj.injectOk();}())";
                        JavaScriptUtils.postJsInWebView(getContext(), localBrowser, plzJS);
                        if (mAppConfig.videoJsEnabled) {
                            JavaScriptUtils.postJsInWebView(context, localBrowser, JavaScriptUtils.videoJS);
                        }

                    }
                }
                loadProgress = progress;
                // Unlike the X5 listener, the hide step here does not check showProgressBar; the
                // show step below still does.
                if (webProgressPer == 100 && !TextUtils.isEmpty(mAppConfig.loadingStyle) && mAppConfig.loadingStyle.equals("0")) {
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = progress;
                    if (!TextUtils.isEmpty(mAppConfig.loadingStyle) && mAppConfig.loadingStyle.equals("0") && mAppConfig.showProgressBar) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }

                }

            }

            @Override
            public void receivedTitleListener(LocalBrowser browser, String title) {
                setNavTitle(title);
            }


        });
        localBrowser.setOnLongClickListener(this);
    }

    private void setNavTitle(String title) {
        // With the navigation bar off, the title is not touched at all; with isPart true and a
        // non-empty titleText, the page title is ignored so the part item's title stays.
        if (mAppConfig.showNavigationBar) {
            String url = getUrl();
            if (isPart && !TextUtils.isEmpty(titleText)) {

            } else {
                titleText = title;
                setTitleText(url);
            }
        }
    }

    /**
     * 功能:设置部分界面
     */
    private void setConfig(String url) {
        // Items are tried in order and the first whose URL matches (CommonUtils.matchUrl) applies
        // its settings with isLong "0", sets isPart and stops. A non-matching item with a URL sets
        // isPart false, and items without a URL are skipped. When partConfig is null or url is
        // empty, isPart keeps its old value. control() always runs afterwards and does nothing
        // when isPart is true.
        if (mAppConfig.partConfig != null && !TextUtils.isEmpty(url)) {
            for (PartItem item : mAppConfig.partConfig.items) {
                if (!TextUtils.isEmpty(item.getUrl())) {
                    if (CommonUtils.matchUrl(item.getUrl().trim(), url)) {
                        if (mAppConfig.showNavigationBar) {
                            if (!TextUtils.isEmpty(item.getNavBarColor())) {
                                // Only colors starting with "#" are applied; other values, such as
                                // color names, are ignored here.
                                if (item.getNavBarColor().startsWith("#")) {
                                    onSetStateBarColor(item.getNavBarColor(), "0");
                                }
                            }
                            if (!TextUtils.isEmpty(item.getNavState())) {
                                controlNavigatorLayout(item.getNavState(), "0");
                            }
                            if (!TextUtils.isEmpty(item.getTitle()) || !TextUtils.isEmpty(item.getTitleColor())) {
                                onJsTitleName(item.getTitle(), item.getTitleColor());
                            }
                            if (!TextUtils.isEmpty(item.getTitle())) {
                                titleText = item.getTitle();
                            }
                            if (!TextUtils.isEmpty(item.getLeftFunction())) {
                                // "-2" restores the app's left button: hidden when
                                // leftButtonFunction is empty or "-1", otherwise shown with
                                // leftButtonIcon; any other value is passed to controlNavLeftMenu.
                                if (!item.getLeftFunction().equals("-2")) {
                                    controlNavLeftMenu(item.getLeftFunction(), item.getLeftImage(), "0");
                                } else {
                                    if (TextUtils.isEmpty(mAppConfig.leftButtonFunction) || mAppConfig.leftButtonFunction.equals("-1")) {
                                        mMainActivity.mLeftMenu.setVisibility(View.GONE);
                                    } else {
                                        mMainActivity.mLeftMenu.setVisibility(View.VISIBLE);
                                        int id = ResourceUtils.getDrawableId(getContext(), mAppConfig.leftButtonIcon);
                                        mMainActivity.mLeftMenu.setImageResource(id);
                                    }
                                    leftBtnFunction = mAppConfig.leftButtonFunction;
                                    mMainActivity.dynamicLeftNavigation = leftBtnFunction;
                                }

                            }
                            if (!TextUtils.isEmpty(item.getRightFunction())) {
                                if (!item.getRightFunction().equals("-2")) {
                                    controlNavRightMenu(item.getRightFunction(), item.getRightImage(), "0");
                                } else {
                                    if (TextUtils.isEmpty(mAppConfig.rightButtonFunction) || mAppConfig.rightButtonFunction.equals("-1")) {
                                        mMainActivity.share.setVisibility(View.GONE);
                                    } else {
                                        mMainActivity.share.setVisibility(View.VISIBLE);
                                        int id = ResourceUtils.getDrawableId(getActivity(), mAppConfig.rightButtonIcon);
                                        mMainActivity.share.setImageResource(id);
                                    }
                                    rightBtnFunction = mAppConfig.rightButtonFunction;
                                    mMainActivity.dynamicRightNavigation = rightBtnFunction;
                                }

                            }
                        }

                        if (mAppConfig.showTabBar) {
                            if (!TextUtils.isEmpty(item.getTabBarColor())) {
                                if (item.getTabBarColor().startsWith("#")) {
                                    onTabBarColor(item.getTabBarColor(), "0");
                                }
                            }
                            if (!TextUtils.isEmpty(item.getTabState())) {
                                controlBottomTabLayout(true, item.getTabState(), "0");
                            }

                        }
                        // Called for every matching item; onJsRefreshEnable acts only on "1" or
                        // "0", so other values leave pull-to-refresh as it was.
                        onJsRefreshEnable(item.getRefreshEnable(), "0");
                        isPart = true;
                        break;
                    } else {
                        isPart = false;
                    }
                }

            }
        }
        control();

    }

    private void setTitleText(String url) {
        // The tab item's title is used only when this URL equals the tab's URL exactly and that
        // title is non-empty; in that case it also becomes titleText so later calls keep it. In
        // every other case titleText is shown.
        if (!TextUtils.isEmpty(mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getUrl()) && mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getUrl().equals(url)) {
            if (!TextUtils.isEmpty(mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getTitle())) {
                ((MainActivity) getActivity()).title.setText(mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getTitle());
                titleText = mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getTitle();
            } else {
                ((MainActivity) getActivity()).title.setText(titleText);
            }
        } else {
            ((MainActivity) getActivity()).title.setText(titleText);
        }
    }

    /**
     * 功能:控制一些配置
     */
    private void control() {
        // Applies the app defaults for a page with no part item, taking each IS_LONG_* override
        // instead of its default when it is set. Refresh is set directly; the bar work is posted
        // to the main thread. The left and right buttons are updated only when their configured
        // icon resolves to a resource id above 0.
        if (isPart) {
            return;
        }
        if (TextUtils.isEmpty(IS_LONG_REFRESH)) {
            mRefreshLayout.setEnableRefresh(mAppConfig.pullRefreshEnabled);
        } else {
            onJsRefreshEnable(IS_LONG_REFRESH, "1");
        }
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mAppConfig.showNavigationBar) {
                    if (TextUtils.isEmpty(IS_LONG_NAVBAR_COLOR)) {
                        onSetStateBarColor(mAppConfig.navigationBarColor, "0");
                    } else {
                        onSetStateBarColor(IS_LONG_NAVBAR_COLOR, "1");
                    }
                    mMainActivity.title.setTextColor(Color.parseColor(mAppConfig.titleColor));
                    int leftIcon = ResourceUtils.getDrawableId(getContext(), mAppConfig.leftButtonIcon);
                    if (leftIcon > 0 && ((MainActivity) getActivity()).mLeftMenu != null) {
                        if (TextUtils.isEmpty(IS_LONG_LEFT_BUTTON_FUNCTION)) {
                            if (TextUtils.isEmpty(mAppConfig.leftButtonFunction) || mAppConfig.leftButtonFunction.equals("-1")) {
                                mMainActivity.mLeftMenu.setVisibility(View.GONE);
                            } else {
                                mMainActivity.mLeftMenu.setVisibility(View.VISIBLE);
                                int id = ResourceUtils.getDrawableId(getContext(), mAppConfig.leftButtonIcon);
                                mMainActivity.mLeftMenu.setImageResource(id);

                            }
                            leftBtnFunction = mAppConfig.leftButtonFunction;
                            mMainActivity.dynamicLeftNavigation = leftBtnFunction;
                        } else {
                            controlNavLeftMenu(IS_LONG_LEFT_BUTTON_FUNCTION, IS_LONG_LEFT_BUTTON_IMG, "1");
                        }

                    }
                    int rightIcon = ResourceUtils.getDrawableId(getActivity(), mAppConfig.rightButtonIcon);
                    if (rightIcon > 0 && ((MainActivity) getActivity()).share != null) {
                        if (TextUtils.isEmpty(IS_LONG_RIGHT_BUTTON_FUNCTION)) {
                            if (TextUtils.isEmpty(mAppConfig.rightButtonFunction) || mAppConfig.rightButtonFunction.equals("-1")) {
                                mMainActivity.share.setVisibility(View.GONE);
                            } else {
                                mMainActivity.share.setVisibility(View.VISIBLE);
                                int id = ResourceUtils.getDrawableId(getActivity(), mAppConfig.rightButtonIcon);
                                mMainActivity.share.setImageResource(id);
                            }
                            rightBtnFunction = mAppConfig.rightButtonFunction;
                            mMainActivity.dynamicRightNavigation = rightBtnFunction;
                        } else {
                            controlNavRightMenu(IS_LONG_RIGHT_BUTTON_FUNCTION, IS_LONG_RIGHT_BUTTON_IMG, "1");
                        }

                    }
                    // navigationBarAlpha and tabBarAlpha are parsed with Float.parseFloat, so a
                    // non-numeric config value throws inside the posted runnable; alpha is applied
                    // only when the value is below 1.0.
                    if (Float.parseFloat(mAppConfig.navigationBarAlpha) < 1.0f) {
                        if (!TextUtils.isEmpty(IS_LONG_NAV_ALPHA)) {
                            onJsNavBarAlpha(IS_LONG_NAV_ALPHA, "1");
                        } else {
                            onJsNavBarAlpha(CommonUtils.toAlpha(mAppConfig.navigationBarAlpha), "0");
                        }

                    }
                    if (TextUtils.isEmpty(IS_LONG_NAVIGATE)) {
                        controlNavigatorLayout(mAppConfig.navigationBarState, "0");
                    } else {
                        controlNavigatorLayout(IS_LONG_NAVIGATE, "1");
                    }
                }
                if (mAppConfig.showTabBar) {
                    if (TextUtils.isEmpty(IS_LONG_TABBAR_COLOR)) {
                        onTabBarColor(mAppConfig.layoutConfig.getTabLayout().getTabBarColor(), "0");
                    } else {
                        onTabBarColor(IS_LONG_TABBAR_COLOR, "1");
                    }
                    if (Float.parseFloat(mAppConfig.tabBarAlpha) < 1.0f) {
                        if (!TextUtils.isEmpty(IS_LONG_TAB_ALPHA)) {
                            onJsTabbarAlpha(IS_LONG_TAB_ALPHA, "1");
                        } else {
                            onJsTabbarAlpha(CommonUtils.toAlpha(mAppConfig.tabBarAlpha), "0");
                        }

                    }
                    if (TextUtils.isEmpty(IS_LONG_BOTTOM)) {
                        // Tab state is passed to the activity with isOn false, while
                        // controlBottomTabLayout below passes true.
                        mMainActivity.controlBottomTabLayout(false, mAppConfig.tabBarState, false);
                    } else {
                        mMainActivity.controlBottomTabLayout(false, IS_LONG_BOTTOM, false);
                    }
                }
            }
        });

    }

    public View getRootView() {
        return mRootView;
    }


    /**
     * Rebuilt by LoadHandler each time a load times out; its reload button hides it and reloads
     * the active browser.
     */
    private ConfirmDialog customDialog = null;

    /**
     * A Handler made with no Looper argument binds to the Looper of the thread that constructs the
     * fragment, so messages sent from LoadingTimerThread are handled on that thread rather than
     * the timer thread.
     */
    private LoadHandler mLoadhandler = new LoadHandler();

    class LoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one handled: it shows the failure dialog, whose confirm button
            // reloads the page; the first-load update check is posted here too if no page has
            // finished yet.
            if (msg.what == 1) {
                customDialog =
                        new ConfirmDialog(context, "title", null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //重新加载
                                        customDialog.hide();
                                        if (isLocalWebview()) {
                                            localBrowser.reload();
                                        } else {
                                            x5Browser.reload();
                                        }

                                    }
                                });
                customDialog.showMessage("数据加载失败", "取消", "重新加载");
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
            }
        }
    }

    /**
     * Checks loadProgress once per second. Example with loadingTime_70 = 20 and loadingTime_100 =
     * 30: progress stuck at 50 shows the dialog when timer reaches 20; progress stuck at 80 passes
     * the first test and shows it at 30; progress 100 stops silently.
     */
    public class LoadingTimerThread extends Thread {
        @Override
        public void run() {
            Thread curr = Thread.currentThread();
            // Thread.run does nothing for a thread created without a Runnable, so this call has no
            // effect on the loop.
            super.run();
            while (thread == curr) {
                if (loadProgress == 100) {
                    TimingStop();
                } else if (loadProgress < 70 && timer >= loadingTime_70) {
                    TimingStop();
                    mLoadhandler.sendEmptyMessage(1);
                } else if (loadProgress < 100 && timer >= loadingTime_100) {
                    TimingStop();
                    mLoadhandler.sendEmptyMessage(1);
                }
                // timer is incremented even on the pass where TimingStop ran, so it ends at 1
                // after a stop; start() sets it back to 0 before the next count.
                try {
                    timer++;
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void start() {
        // A new page resets the count and replaces any running timer thread; the old one sees
        // thread no longer equal to itself and exits after its sleep.
        loadProgress = 0;
        timer = 0;
        thread = new LoadingTimerThread();
        thread.start();
    }

    private void TimingStop() {
        timer = 0;
        thread = null;
    }

    private void codeResult(String result) {
        // A null scan result only shows a toast; text starting with "http" (which also covers
        // https) is loaded in the active browser.
        if (result == null) {
            Toast.makeText(context, "二维码识别失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.startsWith("http")) {
            if (isLocalWebview()) {
                localBrowser.loadUrl(result);
            } else {
                x5Browser.loadUrl(result);
            }

        } else {
            if (mAppConfig.scanPayEnabled) {
                if (result.contains("alipay://") || result.contains("https://wx.tenpay.com/")) {
                } else if (result.contains("weixin://")) {
                } else {
                }
            } else {
                // Without scan payment enabled, text that is not a URL is shown in a dialog whose
                // confirm button just hides it.
                qrDialog = new ConfirmDialog(getContext(), result, "取消", "确定", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qrDialog.hide();

                    }
                });
                qrDialog.show();
            }

        }

    }

    /**
     * 相应长按点击
     *
     * @param imageUrl 图片地址
     */
    private void showWindow(int type, final String imageUrl, final String url) {
        // A new sheet is built on each long press. For each hit type it returns before showing
        // when none of that type's options is enabled; otherwise rows for disabled options are
        // hidden, and all buttons share one listener holding this url and imageUrl.
        bottomSheetDialog = new BottomSheetDialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.longclick_dialog, null);
        bottomSheetDialog.setContentView(dialogView);

        if (type == WebView.HitTestResult.IMAGE_TYPE) {
            if (!mAppConfig.saveImageEnabled && !mAppConfig.copyImageUrlEnabled && !mAppConfig.qrCodeEnabled) {
                return;
            } else {
                if (!mAppConfig.qrCodeEnabled) {
                    dialogView.findViewById(R.id.qrCode).setVisibility(View.GONE);
                }
            }
        }
        // An image inside a link shows the link section as well, and needs at least one of the
        // five options enabled.
        if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            if (!mAppConfig.saveImageEnabled && !mAppConfig.copyImageUrlEnabled && !mAppConfig.copyUrlEnabled && !mAppConfig.openBrowserEnabled && !mAppConfig.qrCodeEnabled) {
                return;
            } else {
                dialogView.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);
                if (!mAppConfig.qrCodeEnabled) {
                    dialogView.findViewById(R.id.qrCode).setVisibility(View.GONE);
                }
            }
        }
        // A plain link shows the link section but hides the type1 group, and needs copy-URL or
        // open-browser enabled.
        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            if (!mAppConfig.copyUrlEnabled && !mAppConfig.openBrowserEnabled) {
                return;
            } else {
                dialogView.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.type1).setVisibility(View.GONE);
            }
        }
        if (!mAppConfig.copyImageUrlEnabled) {
            dialogView.findViewById(R.id.copyImageUrl).setVisibility(View.GONE);
        }
        if (!mAppConfig.copyUrlEnabled) {
            dialogView.findViewById(R.id.copyUrl).setVisibility(View.GONE);
        }
        if (!mAppConfig.openBrowserEnabled) {
            dialogView.findViewById(R.id.openBrowser).setVisibility(View.GONE);
        }
        if (!mAppConfig.saveImageEnabled) {
            dialogView.findViewById(R.id.saveImage).setVisibility(View.GONE);
        }
        ButtonClickListener clickListener = new ButtonClickListener(url, imageUrl);
        dialogView.findViewById(R.id.cancel).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.copyImageUrl).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.copyUrl).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.openBrowser).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.saveImage).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.qrCode).setOnClickListener(clickListener);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 弹出时直接完全展开
                BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // The sheet was created just above, so isShowing is false and this always reaches show().
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }
    }

    @Override
    public void onWebShareInfo(String title, String content, String image) {
        // Posted to the main thread because the page's share script calls in through the bridge.
        // Only when title, content and image are all non-empty is a share built with the current
        // page URL; getFunction "0" passes empty strings when the page lacks the marked elements,
        // which leads to hook.getShare instead.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(image)) {

                    String browserUrl = "";
                    if (isLocalWebview()) {
                        browserUrl = localBrowser.getUrl();
                    } else {
                        browserUrl = x5Browser.getUrl();
                    }
                    ShareItem item = new ShareItem(title, content, image, browserUrl, "");
                    CameraHelper.share(context, item, 0);
                } else {
                    hook.getShare();
                }
            }
        });


    }

    /**
     * 相应本页面非按钮事件
     */
    @Override
    public void onTouchMoveWithCancel(float targetY, boolean cancel) {
        // targetY below -150 hides the bars and above 150 shows them; the activity's touchHide
        // flag makes each direction act once until the other one happens. If JS has hidden the nav
        // bar (jsNavCallGone), the method returns before the tab bar and requestLayout steps.
        if (!cancel) {
            if (targetY < -150 && !mMainActivity.touchHide) {
                mMainActivity.touchHide = true;
                if (mAppConfig.showNavigationBar && mAppConfig.scrollHideNavigationBar) {
                    if (mMainActivity.jsNavCallGone) {
                        return;
                    }
                    // The navigation bar is animated over a fixed 45 dp, while the tab bar uses
                    // the height stored in the activity.
                    int barHeight = CommonUtils.dip2px(getContext(), 45);
                    AnimationUtils.hideView(mMainActivity.mNavigateLayout, mRootView, barHeight);
                }

                //底部栏隐藏
                if (mAppConfig.showTabBar && mAppConfig.scrollHideTabBar) {
                    if (mMainActivity.jsTabCallGone) {
                        return;
                    }
                    int barHeight = mMainActivity.tabHostHeight;
                    AnimationUtils.hideView(mMainActivity.mTabHost, mRootView, barHeight);
                }

                mRootView.requestLayout();
            }
            if (targetY > 150 && mMainActivity.touchHide) {
                mMainActivity.touchHide = false;
                if (mAppConfig.showNavigationBar && mAppConfig.scrollHideNavigationBar) {
                    if (mMainActivity.jsNavCallGone) {
                        return;
                    }
                    int barHeight = CommonUtils.dip2px(getContext(), 45);
                    AnimationUtils.showView(mMainActivity.mNavigateLayout, barHeight);
                }

                //底部栏显示
                if (mAppConfig.showTabBar && mAppConfig.scrollHideTabBar) {
                    if (mMainActivity.jsTabCallGone) {
                        return;
                    }
                    int barHeight = mMainActivity.tabHostHeight;
                    AnimationUtils.showView(mMainActivity.mTabHost, barHeight);
                }


            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Closing the upload chooser without a choice still has to settle the page's file request,
        // so it is cancelled on the active chrome client.
        uploadCance();
    }

    @Override
    public void onUploadClick(int type) {
        // Type 0 opens the picker for images and type 1 for videos, each allowing any number of
        // files when the page asked for multiple and one otherwise; any other type opens the
        // camera.
        if (type == 0) {
            boolean isMult = false;
            if (isLocalWebview()) {
                isMult = localBrowser.getLocalBrowserChromeClient().isMultipleUpload();
            } else {
                isMult = x5Browser.getX5BrowserChromeClient().isMultipleUpload();
            }
            FilePickerBuilder.getInstance()
                    .setMaxCount(isMult ? Integer.MAX_VALUE : 1)
                    .setSelectedFiles(AppConfig.getInstance(getContext()).pickerSetting)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableVideoPicker(false)
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableImagePicker(true)
                    .setCameraPlaceholder(R.drawable.custom_camera)
                    .withOrientation(Orientation.UNSPECIFIED)
                    .pickPhoto(this);
        } else if (type == 1) {
            boolean isMult = false;
            if (isLocalWebview()) {
                isMult = localBrowser.getLocalBrowserChromeClient().isMultipleUpload();
            } else {
                isMult = x5Browser.getX5BrowserChromeClient().isMultipleUpload();
            }
            FilePickerBuilder.getInstance()
                    .setMaxCount(isMult ? Integer.MAX_VALUE : 1)
                    .setSelectedFiles(AppConfig.getInstance(getContext()).pickerSetting)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableVideoPicker(true)
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableImagePicker(false)
                    .setCameraPlaceholder(R.drawable.custom_camera)
                    .withOrientation(Orientation.UNSPECIFIED)
                    .pickPhoto(this);
        } else {
            try {
                // The authority must be the package name plus ".droidninja.filepicker.provider"
                // for the capture manager to build a content URI for the photo file.
                PickerManager.getInstance().setProviderAuthority(context.getApplicationContext().getPackageName() + ".droidninja.filepicker.provider");
                // Request code 257 is how onActivityResult recognizes the camera result; a null
                // intent or an IOException cancels the upload so the page is not left waiting.
                Intent intent = imageCaptureManager.createTakePictureIntent(getContext());
                if (intent != null)
                    startActivityForResult(intent, 257);
                else
                    uploadCance();
            } catch (IOException e) {
                e.printStackTrace();
                uploadCance();
            }
        }
    }

    /**
     * Shared by the page listeners: webError is set by pageErrorListener and read and cleared by
     * the local pageReadyListener; webLoadOk makes injection happen once per page.
     */
    boolean webError = false;
    boolean webLoadOk = false;
    /**
     * Last URL that setConfig was run for by the progress listeners; it starts empty so the first
     * reported URL always runs setConfig.
     */
    private String rememberUrl = "";

    public void onBackStackChanged() {
        // isResit false means the hook lost its registration while the fragment was away, so it is
        // attached to this fragment again.
        if (hook != null) {
            if (!hook.isResit()) {
                //这里走进去  说明是界面又被重新创建回来啦
                hook.onCreateFragment(this);
            }
        }
        // A fragment being returned to reapplies its page's part settings and title, since another
        // fragment may have changed the shared activity bars; a new fragment skips this because
        // its page callbacks will do it.
        if (!newFragment) {
            //是旧有的Fragment
            setConfig(getUrl());
            setTitleText(getUrl());
            Log.e("tag", "我是当前最顶上的Fragment :" + getUrl());
        }
        newFragment = false;

    }

    public HookLifecycle getEventBus() {
        if (hook != null) {
            return hook;
        }
        return null;
    }

    public X5Browser getX5Browser() {
        return x5Browser;
    }

    public LocalBrowser getLocalBrowser() {
        return localBrowser;
    }

    public ViewGroup getBrowser() {
        if (isLocalWebview()) {
            return getLocalBrowser();
        } else {
            return getX5Browser();
        }
    }

    public void loadUrl(String url) {
        if (isLocalWebview()) {
            localBrowser.loadUrl(url);
        } else {
            x5Browser.loadUrl(url);
        }
    }

    /**
     * Only sets the clearHistory flag on the active browser's client; the history is not cleared
     * by this call.
     */
    public void clearHistoryAll() {
        if (isLocalWebview()) {
            localBrowser.localBrowserClient.clearHistory = true;
        } else {
            x5Browser.x5BrowserClient.clearHistory = true;
        }
    }

    /**
     * Queues the load on the view's message queue, so it can be called from any thread; does
     * nothing while the local browser is unset.
     */
    public void localBrowserPost(final String js) {
        if (localBrowser != null) {
            localBrowser.post(new Runnable() {
                @Override
                public void run() {
                    localBrowser.loadUrl(js);
                }
            });
        }
    }

    public void x5BrowserPost(final String js) {
        if (x5Browser != null) {
            x5Browser.post(new Runnable() {
                @Override
                public void run() {
                    x5Browser.loadUrl(js);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here and used by onUploadClick's camera branch and by the 257 result to read
        // back the photo path.
        imageCaptureManager = new ImageCaptureManager(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The hook gets first chance at every result; when it returns true the result is not
        // passed to the upload or browser handlers.
        if (hook.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case 257:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera result is a single URI built from the path the capture manager
                    // saved.
                    String path = imageCaptureManager.getCurrentPhotoPath();
                    results = new Uri[]{CommonUtils.getUri(getContext(), path, true)};
                    uploadImageOk(results);
                } else {
                    uploadCance();
                }
                break;
            case FilePickerBuilder.REQUEST_CODE_PHOTO:
                // Each picked path becomes one URI, in order; CommonUtils.checkPath decides the
                // last argument passed to getUri. A cancelled picker or missing data cancels the
                // upload.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> docPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    results = new Uri[docPaths.size()];
                    for (int i = 0; i < docPaths.size(); i++) {
                        if (CommonUtils.checkPath(docPaths.get(i))) {
                            results[i] = CommonUtils.getUri(getContext(), docPaths.get(i), false);
                        } else {
                            results[i] = CommonUtils.getUri(getContext(), docPaths.get(i), true);

                        }
                    }

                    uploadImageOk(results);
                } else {
                    uploadCance();
                }
                break;
            default:
                // Any other request code belongs to the active browser, which receives it through
                // its activityResult callback.
                if (isLocalWebview()) {
                    localBrowser.activityResult.run(requestCode, resultCode, data);
                } else {
                    x5Browser.activityResult.run(requestCode, resultCode, data);
                }

                break;
        }


    }

    private Uri[] results;

    private void uploadImageOk(Uri[] data) {
        if (isLocalWebview()) {
            localBrowser.getLocalBrowserChromeClient().uploadImage(data);
        } else {
            x5Browser.getX5BrowserChromeClient().uploadImage(data);
        }
    }

    private void uploadCance() {
        if (isLocalWebview()) {
            localBrowser.getLocalBrowserChromeClient().cancelUpload();
        } else {
            x5Browser.getX5BrowserChromeClient().cancelUpload();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // With no network the refresh ends at once with a toast; otherwise isPullRefreshAction
        // keeps the loading dialog hidden during the reload.
        if (CommonUtils.getNetworkType(context) == 0) {
            CommonUtils.showToast(context, "暂无网络");
            mRefreshLayout.finishRefresh(true);
        } else {
            isPullRefreshAction = true;
            reloadWeb();
        }
    }

    @Override
    public void onTabReselect(LayoutItem tabItem, int index, boolean loadTabUrl) {
        // Nothing happens until the active browser exists, or when the reselected tab is not this
        // fragment's own tab.
        if (isLocalWebview()) {
            if (localBrowser == null) {
                return;
            }
        } else {
            if (x5Browser == null) {
                return;
            }
        }
        if (index != this.index) {
            return;
        }
        String tempUrl = "";
        if (isLocalWebview()) {
            tempUrl = localBrowser.getUrl();
        } else {
            tempUrl = x5Browser.getUrl();
        }
        // loadTabUrl loads the tab's URL directly and skips the reselect type.
        if (loadTabUrl) {
            loadUrl(tabItem.getUrl());
            return;
        }
        // Reselect types: "0" reapplies part styling and title to the current page, "1" reloads
        // it, and "2" goes to the tab home (tab URL, else default URL, else the current URL)
        // unless already there, in which case it restyles like "0". Other values do nothing.
        switch (tabItem.getReselectType()) {
            case "0":
                //不操作 设置成部分页面的样式
                setConfig(tempUrl);
                setTitleText(tempUrl);
                break;
            case "1":
                //刷新
                if (isLocalWebview()) {
                    localBrowser.reload();
                } else {
                    x5Browser.reload();
                }
                break;
            case "2":
                //返回主页
                String homeUrl = "";
                if (!TextUtils.isEmpty(tabItem.getUrl())) {
                    homeUrl = tabItem.getUrl();
                } else if (!TextUtils.isEmpty(tabItem.getDefaultUrl())) {
                    homeUrl = tabItem.getDefaultUrl();
                } else {
                    homeUrl = tempUrl;
                }
                if (!TextUtils.isEmpty(tempUrl) && !homeUrl.equals(tempUrl)) {
                    isPullRefreshAction = true;
                    if (isLocalWebview()) {
                        localBrowser.loadUrl(homeUrl);
                    } else {
                        x5Browser.loadUrl(homeUrl);
                    }
                } else {
                    //不操作 设置成部分页面的样式
                    setConfig(tempUrl);
                    setTitleText(tempUrl);

                }
                break;

        }


    }

    /**
     * 控制刷新重载
     */
    private void reloadWeb() {
        // cacheControl(false) is set on the browser before reload; both the error page's reload
        // button and pull-to-refresh come through here.
        if (isLocalWebview()) {
            localBrowser.cacheControl(false);
            localBrowser.reload();
        } else {
            x5Browser.cacheControl(false);
            x5Browser.reload();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload:
                reloadWeb();
                break;
            // The nav buttons run whatever function code setConfig, control or the bridge last
            // stored for each side.
            case R.id.ivOpenLeft:
                //左边导航关联功能
                getFunction(leftBtnFunction);
                break;
            case R.id.share:
                //右边侧导航关联功能
                getFunction(rightBtnFunction);

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's id picks the action: 100 shares and 200 starts a QR scan; other ids
        // only close the popup.
        int code = mNavMenuConfig.getNavigtionMenu().get(position).getId();
        switch (code) {
            case 100:
                //分享功能
                hook.getShare();
                break;
            case 200:
                CameraHelper.scanQrCode(getContext(), mAppConfig.qrResultCallback);
                break;

        }
        popuWindow.dismiss();

    }

    public boolean canGoback() {
        // Returns false when the active browser has not been created, so back handling can fall
        // through to the activity.
        if (isLocalWebview()) {
            if (localBrowser != null) {
                return localBrowser.canGoBack();
            }
        } else {
            if (x5Browser != null) {
                return x5Browser.canGoBack();
            }
        }
        return false;
    }

    public void goBack() {
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.goBack();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.goBack();
            }
        }
    }

    @Override
    public void onCreenOrientation(String mode) {
        // Modes "2", "3", "1" and "0" map to landscape, reverse landscape, portrait and sensor;
        // the mode is saved under "js_orientation" even when it matches none of them.
        if ("2".equals(mode)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if ("3".equals(mode)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        if ("1".equals(mode)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if ("0".equals(mode)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        PreferenceUtils.putString(context, "js_orientation", mode);
    }

    @Override
    public void onAwakeOtherBrowser(String url) {
        // With no configured browser type a picker dialog is shown. Its URL is set in a runnable
        // posted to the browser, which runs after show() has been called; an empty url falls back
        // to the current page URL.
        String type = mAppConfig.externalBrowserType;
        if (TextUtils.isEmpty(type)) {
            final BrowserListDialog dialog = new BrowserListDialog();
            if (isLocalWebview()) {
                localBrowser.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            dialog.setUrl(localBrowser.getUrl());
                        } else {
                            dialog.setUrl(url);
                        }
                    }
                });
            } else {
                x5Browser.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            dialog.setUrl(x5Browser.getUrl());
                        } else {
                            dialog.setUrl(url);
                        }
                    }
                });
            }

            dialog.show(getChildFragmentManager(), "browserListDialog");
        } else {
            // Type "0" opens the first browser found on the device; "1" to "3" each need one fixed
            // package installed and show a toast otherwise; other types do nothing.
            switch (type) {
                case "0":
                    browserList = CommonUtils.getBrowserList(context);
                    if (browserList.size() > 0 && CommonUtils.isAppInstalled(context, browserList.get(0).activityInfo.packageName)) {
                        openUrl(browserList.get(0).activityInfo.packageName, url);
                    } else {
                        CommonUtils.showToast(context, "您的手机没有安装浏览器");
                    }
                    break;
                case "1":
                    if (CommonUtils.isAppInstalled(context, "com.UCMobile")) {
                        openUrl("com.UCMobile", url);
                    } else {
                        CommonUtils.showToast(context, "您没有安装UC浏览器");
                    }

                    break;
                case "2":
                    if (CommonUtils.isAppInstalled(context, "com.tencent.mtt")) {
                        openUrl("com.tencent.mtt", url);
                    } else {
                        CommonUtils.showToast(context, "您没有安装QQ浏览器");
                    }
                    break;
                case "3":
                    if (CommonUtils.isAppInstalled(context, "com.android.chrome")) {
                        openUrl("com.android.chrome", url);
                    } else {
                        CommonUtils.showToast(context, "您没有安装谷歌浏览器");
                    }
                    break;
            }

        }

    }

    private void openUrl(final String packageName, final String url) {
        // Runs on the handler with no delay. An empty url falls back to the current page URL, and
        // the intent is sent to the launcher activity of the given package rather than left to the
        // system chooser.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = getActivity().getPackageManager();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                if (!TextUtils.isEmpty(url)) {
                    intent.setData(Uri.parse(url));
                } else {
                    String urlStr = "";
                    if (isLocalWebview()) {
                        urlStr = localBrowser.getUrl();
                    } else {
                        urlStr = x5Browser.getUrl();
                    }
                    intent.setData(Uri.parse(urlStr));
                }

                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

                String className = launchIntent.resolveActivity(packageManager).getClassName();
                intent.setClassName(packageName, className);
                startActivity(intent);
            }
        }, 0);
    }


    @Override
    public void controlNavigatorLayout(final String state, final String islong) {
        // Nothing happens unless the navigation bar is enabled and the activity has its layout.
        // With isLong "1" the state is saved for control(). State "0" hides the bar (animating
        // only when it has height) and sets jsNavCallGone; any other non-empty state shows it only
        // when its height is 0 or less; an empty state toggles it by visibility.
        if (mAppConfig.showNavigationBar && ((MainActivity) getActivity()).mNavigateLayout != null) {
            if (islong.equals("1")) {
                IS_LONG_NAVIGATE = state;
            }
            ((MainActivity) getActivity()).mNavigateLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(state)) {
                        if (state.equals("0")) {
                            //隐藏导航栏
                            if (((MainActivity) getActivity()).mNavigateLayout.getHeight() > 0) {
                                AnimationUtils.hideView(((MainActivity) getActivity()).mNavigateLayout, mRootView, CommonUtils.dip2px(getContext(), 45));
                            }
                            mMainActivity.jsNavCallGone = true;
                        } else {
                            if (((MainActivity) getActivity()).mNavigateLayout.getHeight() <= 0) {
                                ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.VISIBLE);
                                AnimationUtils.showView(((MainActivity) getActivity()).mNavigateLayout, CommonUtils.dip2px(getContext(), 45));
                                mMainActivity.jsNavCallGone = false;
                            }

                        }

                    } else {
                        if (((MainActivity) getActivity()).mNavigateLayout.getVisibility() == View.GONE) {
                            //显示
                            AnimationUtils.showView(((MainActivity) getActivity()).mNavigateLayout, CommonUtils.dip2px(getContext(), 45));
                            mMainActivity.jsNavCallGone = false;
                        } else {
                            //隐藏
                            ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.GONE);
                            mMainActivity.jsNavCallGone = true;
                        }
                    }

                }
            });

        }
    }

    @Override
    public void controlBottomTabLayout(boolean isOn, String mode, String isLong) {
        // The mode is saved for control() before the tab-bar check, so it is kept even while the
        // tab bar is disabled; touchHide is reset so scroll hiding starts from the shown state.
        if ("1".equals(isLong)) {
            IS_LONG_BOTTOM = mode;
        }
        if (mAppConfig.showTabBar) {
            mMainActivity.touchHide = false;
            mMainActivity.controlBottomTabLayout(true, mode, true);
        }

    }

    @Override
    public void controlLeftMenuLayout(String mode) {
        // Mode "1" opens and "0" closes the drawer, only when the left menu is enabled; other
        // modes are ignored.
        if (mAppConfig.leftMenuEnabled) {
            if ("1".equals(mode)) {
                mMainActivity.openLeftMenu();
            }
            if ("0".equals(mode)) {
                mMainActivity.closeLeftMenu();
            }
        }

    }

    @Override
    public void controlNavLeftMenu(final String function, final String imgUrl, String isLong) {
        // The function must be all digits: "12" passes, while "" or "a1" hides the button through
        // handler message 1 and stops. It must also be a key of functionIcons, since its icon id
        // is read without a null check and used as the placeholder while Glide loads imgUrl.
        if (TextUtils.isEmpty(function) || !Pattern.matches("^\\d+$", function)) {
            handler.sendEmptyMessage(1);
            return;
        } else {
            handler.sendEmptyMessage(0);
        }
        if (!TextUtils.isEmpty(isLong)) {
            if (isLong.equals("1")) {
                //长久驻留
                IS_LONG_LEFT_BUTTON_FUNCTION = function;
                IS_LONG_LEFT_BUTTON_IMG = imgUrl;
            }
        }
        ((MainActivity) getActivity()).dynamicLeftNavigation = function;
        leftBtnFunction = function;
        final int placeHolderId = mAppConfig.functionIcons.get(function).intValue();
        ((MainActivity) getActivity()).mLeftMenu.post(new Runnable() {
            @Override
            public void run() {
                com.bumptech.glide.request.RequestOptions req = com.bumptech.glide.request.RequestOptions.fitCenterTransform().placeholder(placeHolderId);
                Glide.with(getActivity()).load(imgUrl).apply(req).into(((MainActivity) getActivity()).mLeftMenu);
            }
        });


    }

    @Override
    public void controlNavRightMenu(final String function, final String imgUrl, final String isLong) {
        // Same rules as the left button: a non-numeric function hides the share button (message
        // 2), a numeric one shows it (message 3), and its icon id must exist in functionIcons.
        if (TextUtils.isEmpty(function) || !Pattern.matches("^\\d+$", function)) {
            handler.sendEmptyMessage(2);
            return;
        } else {
            handler.sendEmptyMessage(3);
        }
        if (!TextUtils.isEmpty(isLong)) {
            if (isLong.equals("1")) {
                //长久驻留
                IS_LONG_RIGHT_BUTTON_FUNCTION = function;
                IS_LONG_RIGHT_BUTTON_IMG = imgUrl;
            }
        }
        ((MainActivity) getActivity()).dynamicRightNavigation = function;
        rightBtnFunction = function;
        final int placeHolderId = mAppConfig.functionIcons.get(function).intValue();
        ((MainActivity) getActivity()).share.post(new Runnable() {
            @Override
            public void run() {
                com.bumptech.glide.request.RequestOptions req = com.bumptech.glide.request.RequestOptions.fitCenterTransform().placeholder(placeHolderId);
                Glide.with(getActivity()).load(imgUrl).apply(req).into(((MainActivity) getActivity()).share);
            }
        });


    }

    /**
     * Messages without obj use what codes: 0 and 1 show and hide the left button, 2 and 3 hide and
     * show the share button, and 6 carries the "url" and "src" of a long-pressed linked image
     * filled in by requestFocusNodeHref. A message with obj carries a downloaded image path.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj == null) {
                switch (msg.what) {
                    case 0:
                        //设置左导默认图标操作
                        if (((MainActivity) getActivity()).mLeftMenu != null) {
                            ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        if (((MainActivity) getActivity()).mLeftMenu != null) {
                            ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (((MainActivity) getActivity()).share != null) {
                            ((MainActivity) getActivity()).share.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        if (((MainActivity) getActivity()).share != null) {
                            ((MainActivity) getActivity()).share.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 6:
                        //长按带链接的图片
                        String linkUrl = (String) msg.getData().get("url");
                        String imageSrc = (String) msg.getData().get("src");
                        showWindow(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, imageSrc, linkUrl);
                        break;
                }
            } else {
                // The file is added to the media store, titled with its last path segment
                // ("/a/b/c.png" gives "c.png"), and a scan broadcast is sent for the same file
                // URI.
                String url = (String) msg.obj;
                String[] segments = url.split("/");

                String title = segments[segments.length - 1];
                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), url, title, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + url)));
            }

        }
    };

    @Override
    public void onFingerprint(String function) {
        initFingerprint(function);
    }

    @Override
    public void onHistoryBack() {
        // A history-back request from the page reloads the current page in the active browser; it
        // does not navigate back.
        if (isLocalWebview()) {
            localBrowser.reload();
        }else{
            x5Browser.reload();
        }
    }

    @Override
    public void onSetStateBarColor(final String color, final String isLong) {
        // Color.parseColor throws for an unknown color, which the catch logs so nothing changes.
        // The color is rebuilt from red, green and blue only, so alpha is dropped: "#80FF0000"
        // becomes opaque red. The status bar view gets mAppConfig.statusBarColor, not this color.
        try {
            int parsedColor = Color.parseColor(color);
            final int red = Color.red(parsedColor);
            final int green = Color.green(parsedColor);
            final int blue = Color.blue(parsedColor);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || ((MainActivity) getActivity()).barHeight == null) {
                        return;
                    }
                    ((MainActivity) getActivity()).barHeight.setBackgroundColor(mAppConfig.statusBarColor);
                    mAppConfig.navigationBarColorValue = Color.rgb(red, green, blue);
                    if (mAppConfig.showNavigationBar) {
                        if ("1".equals(isLong)) {
                            IS_LONG_NAVBAR_COLOR = color;
                        }
                        ((MainActivity) getActivity()).mNavigateLayout.setBackgroundColor(mAppConfig.navigationBarColorValue);
                        // Changing the background color can reset its drawable alpha, so the
                        // configured nav alpha is applied again when CommonUtils.isEnabled accepts
                        // it.
                        if (CommonUtils.isEnabled(CommonUtils.toAlpha(mAppConfig.navigationBarAlpha))) {
                            onJsNavBarAlpha(CommonUtils.toAlpha(mAppConfig.navigationBarAlpha), isLong);
                        }
                    }
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabBarColor(final String color, final String isLong) {
        // An unparsable color, or a tab host with no children, leaves the tab bar unchanged;
        // unlike the nav bar color, the parsed value keeps its alpha.
        final int parsedColor;
        try {
            parsedColor = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (mMainActivity.mTabHost.getChildCount() < 1) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(isLong)) {
                    IS_LONG_TABBAR_COLOR = color;
                }
                for (int i = 0; i < mMainActivity.mTabHost.getTabWidget().getChildCount(); i++) {
                    mMainActivity.mTabHost.getTabWidget().getChildTabViewAt(i).setBackgroundColor(parsedColor);
                }
            }
        }, 0);
        if (CommonUtils.isEnabled(CommonUtils.toAlpha(mAppConfig.tabBarAlpha))) {
            onJsTabbarAlpha(CommonUtils.toAlpha(mAppConfig.tabBarAlpha), isLong);
        }
    }

    @Override
    public void onHideState(final String state) {
        // State "1" shows the status bar and "0" hides it; other values do nothing. Each path
        // resizes the activity's barHeight view to the status bar height and picks window flags
        // based on whether navigationBarAlpha is exactly 1.0.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(state)) {
                    //显示状态栏
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !((MainActivity) getActivity()).isBarHeightVisiable) {
                        ((MainActivity) getActivity()).isBarHeightVisiable = true;
                        View barHeight = ((MainActivity) getActivity()).barHeight;
                        SystemBarHelper.setStatusBarPadding(getContext(), barHeight);
                    } else {
                        try {
                            if (Float.parseFloat(mAppConfig.navigationBarAlpha) < 1.0f) {
                                View barHeight = ((MainActivity) getActivity()).barHeight;
                                ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
                                layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext());
                                barHeight.setLayoutParams(layoutParams);
                                ((MainActivity) getActivity()).barHeight.setVisibility(View.VISIBLE);
                            } else if (Float.parseFloat(mAppConfig.navigationBarAlpha) == 1.0f) {
                                View barHeight = ((MainActivity) getActivity()).barHeight;
                                ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
                                layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext());
                                barHeight.setLayoutParams(layoutParams);
                            }
                            // When both bars are translucent, the barHeight2 spacer is given twice
                            // the status bar height.
                            if (Float.parseFloat(mAppConfig.navigationBarAlpha) < 1.0f
                                    && Float.parseFloat(mAppConfig.tabBarAlpha) < 1.0f) {
                                View barHeight2 = mMainActivity.findViewById(R.id.barHeight2);
                                ViewGroup.LayoutParams layoutParams = barHeight2.getLayoutParams();
                                layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext()) * 2;
                                barHeight2.setLayoutParams(layoutParams);
                            }
                            if (Float.parseFloat(mAppConfig.navigationBarAlpha) == 1.0f) {
                                mMainActivity.getWindow().getDecorView().setSystemUiVisibility(1536);
                            } else {
                                mMainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if ("0".equals(state)) {
                    //隐藏状态栏
                    ((MainActivity) getActivity()).isBarHeightVisiable = false;
                    View barHeight = ((MainActivity) getActivity()).barHeight;
                    ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
                    layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext());
                    barHeight.setLayoutParams(layoutParams);
                    if (Float.parseFloat(mAppConfig.navigationBarAlpha) == 1.0f) {
                        mMainActivity.getWindow().getDecorView().setSystemUiVisibility(5380);
                    } else {
                        mMainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    if (Float.parseFloat(mAppConfig.navigationBarAlpha) < 1.0f
                            && Float.parseFloat(mAppConfig.tabBarAlpha) < 1.0f) {
                        mMainActivity.findViewById(R.id.barHeight2).setLayoutParams(layoutParams);
                    } else if (Float.parseFloat(mAppConfig.navigationBarAlpha) < 1.0f) {
                        ((MainActivity) getActivity()).barHeight.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onJsRefreshEnable(String enable, String isLong) {
        // An isLong "1" value is saved even when it is neither "1" nor "0", in which case
        // control() passes it back here and it has no effect.
        if ("1".equals(isLong)) {
            IS_LONG_REFRESH = enable;
        }
        if ("1".equals(enable)) {
            mRefreshLayout.setEnableRefresh(true);
        } else if ("0".equals(enable)) {
            mRefreshLayout.setEnableRefresh(false);
        }
    }

    @Override
    public void onImageClick(String imageUrl) {
        // An image not found in the collected list opens the viewer at position 0.
        int position = mAppConfig.imageUrls.indexOf(imageUrl) > -1 ? mAppConfig.imageUrls.indexOf(imageUrl) : 0;
        hook.showWebImage(mAppConfig.imageUrls, null, position, 1);
    }

    @Override
    public void onJsTitleName(final String title, final String color) {
        // Each part is optional: an empty title keeps the current text and an empty color keeps
        // the current color; a color that Color.parseColor rejects throws inside the posted
        // runnable.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(title)) {
                    mMainActivity.title.setText(title);
                }
                if (!TextUtils.isEmpty(color)) {
                    ((MainActivity) getActivity()).title.setTextColor(Color.parseColor(color));
                }
            }
        });
    }

    @Override
    public void onJsNavBarAlpha(final String alpha, String isLong) {
        if (isLong.equals("1")) {
            IS_LONG_NAV_ALPHA = alpha;
        }
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // alpha must be an integer string for Drawable.setAlpha (0 to 255); it is applied
                // to both the nav bar and status bar backgrounds, and the nav line is hidden while
                // the configured alpha is below 1.0.
                mMainActivity.mNavigateLayout.getBackground().setAlpha(Integer.parseInt(alpha));
                mMainActivity.barHeight.getBackground().setAlpha(Integer.parseInt(alpha));
                try {
                    if (Float.parseFloat(mAppConfig.navigationBarAlpha) < 1.0f) {
                        mMainActivity.findViewById(R.id.navLine).setVisibility(View.GONE);
                    } else {
                        mMainActivity.findViewById(R.id.navLine).setVisibility(View.VISIBLE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onJsTabbarAlpha(final String alpha, final String isLong) {
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Unlike the nav alpha, the override is saved inside the posted runnable. The loop
                // runs over the configured tab item count, so the tab widget must have at least
                // that many tab views.
                if (isLong.equals("1")) {
                    IS_LONG_TAB_ALPHA = alpha;
                }
                for (int i = 0; i < mAppConfig.layoutConfig.getTabLayout().getItems().size(); i++) {
                    ((MainActivity) getActivity()).mTabHost.getTabWidget().getChildTabViewAt(i)
                            .getBackground().setAlpha(Integer.parseInt(alpha));
                }
            }
        });
    }

    @Override
    public void onSetDrawerLayout(final String mode) {
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Mode "2" lets the drawer be swiped open; every other value locks it closed.
                if (mode.equals("2")) {
                    mMainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    mMainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        });
    }

    @Override
    public void onStepNum(String callback) {
        // Steps are sent back only when the step component is running and reports a value above
        // -1; any exception is logged and the page gets no call.
        if (SportStepCommponent.getStepInstance().isOpenStport()) {
            try {
                int currentTimeSportStep = SportStepCommponent.getStepInstance().getCurrentTimeSportStep();
                if (currentTimeSportStep > -1) {
                    String script = JavaScriptUtils.geneciCallbackFunction(callback, "" + currentTimeSportStep);
                    JavaScriptUtils.postJsInWebView(context, getBrowser(), script);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // With long clicks disabled the event is consumed so nothing, including the web view's
        // default handling, reacts to it.
        if (mAppConfig.disableLongClick) {
            return true;
        }
        if (isLocalWebview()) {
            WebView.HitTestResult hitTestResult = localBrowser.getHitTestResult();
            int type = hitTestResult.getType();
            if (type == WebView.HitTestResult.IMAGE_TYPE) {
                //图片
                showWindow(type, hitTestResult.getExtra(), null);
                return true;
            }
            // A linked image's href is fetched asynchronously: requestFocusNodeHref fills message
            // 6 and the handler calls showWindow with it.
            if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                //带链接的图片，链接地址通过handler返回
                Message message = handler.obtainMessage();
                message.what = 6;
                localBrowser.requestFocusNodeHref(message);
                return true;
            }
            if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                //链接
                showWindow(type, null, hitTestResult.getExtra());
                return true;
            }
        } else {
            com.tencent.smtt.sdk.WebView.HitTestResult hitTestResult = x5Browser.getHitTestResult();
            int type = hitTestResult.getType();
            if (type == com.tencent.smtt.sdk.WebView.HitTestResult.IMAGE_TYPE) {
                showWindow(type, hitTestResult.getExtra(), null);
                return true;
            }
            if (type == com.tencent.smtt.sdk.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                Message message = handler.obtainMessage();
                message.what = 6;
                x5Browser.requestFocusNodeHref(message);
                return true;
            }
            if (type == com.tencent.smtt.sdk.WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                showWindow(type, null, hitTestResult.getExtra());
                return true;
            }
        }
        // Other hit types (text, editable fields and so on) return false so the browser handles
        // the press normally.
        return false;
    }

    /**
     * 功能:操作菜单
     */
    public void getFunction(String function) {
        // Function codes: "0" share, "1" scan, "2" about screen, "3" capture, "4" open the page
        // externally, "5" and "6" forward and back, "7" reload, "8" quit, "9" open the drawer,
        // "11" custom event, "13" scan page, "14" tab home. Other codes do nothing.
        switch (function) {
            case "0":
                // The script reads the first element of each of the classes BSLimg, BSLTitle and
                // BSLContent and sends them to onWebShareInfo, or empty strings when any is
                // missing, which leads to hook.getShare.
                String shareInfoJs="javascript:(!function(){var imageUrlClass = document.getElementsByClassName('BSLimg')[0];var titleClass = document.getElementsByClassName('BSLTitle')[0];var contentClass = document.getElementsByClassName('BSLContent')[0];if(imageUrlClass != undefined && titleClass != undefined && contentClass != undefined){   javascript:window.webToNavite.onWebShareInfo(titleClass.innerHTML,contentClass.innerHTML,imageUrlClass.src);   }else{javascript:window.webToNavite.onWebShareInfo('','','')}}())";
                JavaScriptUtils.postJsInWebView(getContext(),getBrowser(),shareInfoJs);
                break;
            case "1":
                //扫一扫
                CameraHelper.scanQrCode(getContext(), mAppConfig.qrResultCallback);
                break;
            case "2":
                //帮助中心
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case "3":
                ViewGroup browser = null;
                if (isLocalWebview()) {
                    browser = localBrowser;
                } else {
                    browser = x5Browser;
                }
                CameraHelper.capture(context, browser, 0);
                break;
            case "4":
                //浏览器打开这个链接
                String externalUrl = "";
                if (isLocalWebview()) {
                    externalUrl = localBrowser.getUrl();

                } else {
                    externalUrl = x5Browser.getUrl();
                }
                onAwakeOtherBrowser(externalUrl);
                break;

            case "5":
                //浏览器前进
                if (isLocalWebview()) {
                    if (localBrowser.canGoForward()) {
                        localBrowser.goForward();
                    }
                } else {
                    if (x5Browser.canGoForward()) {
                        x5Browser.goForward();
                    }
                }
                break;
            case "6":
                //浏览器后退
                if (isLocalWebview()) {
                    if (localBrowser.canGoBack()) {
                        localBrowser.goBack();
                    }
                } else {
                    if (x5Browser.canGoBack()) {
                        x5Browser.goBack();
                    }
                }
                break;
            case "7":
                //刷新当前页面
                if (isLocalWebview()) {
                    localBrowser.reload();
                } else {
                    x5Browser.reload();
                }

                break;
            case "8":
                //退出app
                mMainActivity.quit();
                break;
            case "9":
                //打开抽屉
                mMainActivity.openLeftMenu();
                break;
            case "11":
                //自定义事件
                if (TextUtils.isEmpty(mAppConfig.customEvent)) {
                    return;
                }
                // Prefix matching is case-sensitive: tel:, sms and Mailto: navigate with
                // location.href, while BSL. or javascript: text is wrapped in a function that runs
                // at once; any other prefix is ignored.
                if (mAppConfig.customEvent.startsWith("tel:") || mAppConfig.customEvent.startsWith("sms") ||
                        mAppConfig.customEvent.startsWith("Mailto:")) {
                    String js = "window.location.href = '" + mAppConfig.customEvent + "'";
                    postJS(js);
                } else if (mAppConfig.customEvent.startsWith("BSL.")) {
                    String js = "javascript:(!function(){" + mAppConfig.customEvent + "}())";
                    postJS(js);
                } else if (mAppConfig.customEvent.startsWith("javascript:")) {
                    String js = "javascript:(!function(){" + mAppConfig.customEvent + "}())";
                    postJS(js);
                }
                break;
            case "13":
                // The configured scan page opens only when both its title and URL are set, and the
                // scan helper starts in either case.
                if (!TextUtils.isEmpty(Constants.scanTitle) && !TextUtils.isEmpty(Constants.scanUrl)) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("titleText", Constants.scanTitle);
                    intent.putExtra("url", Constants.scanUrl);
                    startActivity(intent);
                }

                new ScanHelper(getContext(), false);
                break;
            case "14":
                String url = "";
                // The tab's URL is preferred over its default URL; with neither set nothing is
                // loaded.
                if (!TextUtils.isEmpty(mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getUrl())) {
                    url = mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getUrl();
                } else if (!TextUtils.isEmpty(mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getDefaultUrl())) {
                    url = mAppConfig.layoutConfig.getTabLayout().getItems().get(index).getDefaultUrl();
                }
                if(TextUtils.isEmpty(url)){
                    return;
                }
                if (isLocalWebview()) {
                    localBrowser.loadUrl(url);
                }else{
                    x5Browser.loadUrl(url);
                }
                break;
        }
    }

    public String getUrl() {
        if (isLocalWebview()) {
            if (localBrowser != null) {
                return localBrowser.getUrl();
            }
        } else {
            if (x5Browser != null) {
                return x5Browser.getUrl();
            }
        }

        // Returns null while the active browser has not been created, as in the log calls of the
        // lifecycle methods.
        return null;
    }

    public void postJS(String js) {
        // Chooses by whether x5Browser is set rather than by isLocalWebview; initWebview sets only
        // one of the two fields, so the result is the same.
        if (x5Browser != null) {
            x5Browser.postJs(js);
        } else {
            localBrowser.postJs(js);
        }
    }

    /**
     * 转义后放入单引号包裹的JS字符串
     */
    private static String escapeJsString(String value) {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled. Example: a'b becomes a\'b. A null input stays null, and string
        // concatenation then writes the text "null" into the script.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 以指纹识别结果调用页面指定的回调函数
     */
    private void postFingerprintResult(String callback, String result) {
        // The callback must be a dotted identifier path such as "app.onFinger"; anything else is
        // dropped without a call. The result is placed inside double quotes, and this class only
        // ever passes "0" or "1".
        if (callback == null || !Pattern.matches("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$", callback)) {
            return;
        }
        String execJs = "javascript:" + callback + "(\"" + result + "\")";
        if (isLocalWebview()) {
            localBrowserPost(execJs);
        } else {
            x5BrowserPost(execJs);
        }
    }

    private void initFingerprint(final String callback) {
        // A previous check is cancelled before a new checker is created, so only one
        // identification runs at a time.
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        mFingerprintIdentify = new FingerprintChecker(getActivity(), new FingerprintEvents.FingerprintErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("tag", "Exception：" + error.getLocalizedMessage());
                postFingerprintResult(callback, "0");
            }
        });
        // When fingerprint identification is not available the page receives "0" at once;
        // otherwise a prompt toast is shown before the check starts.
        if (!mFingerprintIdentify.isFingerprintEnable()) {
            postFingerprintResult(callback, "0");
            return;
        } else {
            Toast.makeText(context, "请按下指纹按钮识别", Toast.LENGTH_SHORT).show();
        }
        // A wrong finger only shows the remaining-attempt toast; the page is called back with "1"
        // on success and "0" on failure or error.
        mFingerprintIdentify.startIdentify(3, new FingerprintEvents.FingerprintAuthCallback() {
            @Override
            public void onNotMatch(int restTimes) {
                Toast.makeText(context, "还可以尝试" + restTimes + "次", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed() {
                postFingerprintResult(callback, "1");
            }

            @Override
            public void onFailed() {
                postFingerprintResult(callback, "0");


            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go only to the hook; nothing else here reacts to them.
        if (hook.onActivityResutlForPermission(requestCode, permissions, grantResults)) {
            return;
        }
    }

    /**
     * Registered for its six actions in onCreateView; each action is tested separately, and most
     * forward a value to the active page through a script built by JavaScriptUtils.
     */
    class WebFragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Push tag results are handed to PushComponent together with the active browser.
            if ("com.com.jsyh.pushlibrary.jpush.setTag".equals(action)) {
                String callback = intent.getStringExtra("callback");
                String result = intent.getStringExtra("result");
                PushComponent.setJPushTagResult(context, getBrowser(), callback, result);
            }
            if ("com.telvolio.webapp.activity.MainActivity.Mi".equals(action)) {
                String code = intent.getStringExtra("code");
                String script = JavaScriptUtils.geneciCallbackFunction(Constants.pushCallback, code);
                JavaScriptUtils.postJsInWebView(context, getBrowser(), script);
            }
            if ("com.momo.zxing.utils.LongClickImage".equals(action)) {
                String codeResult = intent.getStringExtra("result");
                // Scan type 1 sends the text to the page's qrResult function when qrResultMode is
                // "0", and other scan types use the configured callback when qrResultType is "0";
                // in both cases the text is escaped first, and other modes go to codeResult.
                if (Constants.qrScanType == 1) {
                    if (mAppConfig.qrResultMode.equals("0")) {
                        String script = "javascript:qrResult('" + escapeJsString(codeResult) + "')";
                        JavaScriptUtils.postJsInWebView(getContext(), getBrowser(), script);
                    } else {
                        codeResult(codeResult);
                    }

                } else {
                    if (Constants.qrResultType.equals("0")) {
                        //扫一扫图片识别功能的回调
                        String script = "javascript:" + mAppConfig.qrResultCallback + "('" + escapeJsString(codeResult) + "')";
                        JavaScriptUtils.postJsInWebView(getContext(), getBrowser(), script);
                    } else {
                        codeResult(codeResult);
                    }

                }

            }
            if ("weibo_share_callback".equals(action)) {
                // The share result codes 0 and 1 are swapped before they reach the page; any other
                // code, including -1 when the extra is missing, is passed through unchanged, and
                // nothing is sent when no share callback is set.
                int code = intent.getIntExtra("code", -1);
                switch (code) {
                    case 0:
                        code = 1;
                        break;
                    case 1:
                        code = 0;
                        break;
                }


                if (!TextUtils.isEmpty(CameraHelper.shareCallback)) {
                    String script = JavaScriptUtils.geneciCallbackFunction(CameraHelper.shareCallback, code + "");
                    JavaScriptUtils.postJsInWebView(context, getBrowser(), script);
                }
            }
            if ("weibo_login_callback".equals(action)) {
                // getExtras returns null for an intent without extras, so this action must carry a
                // bundle with the token, uid and refresh token.
                Bundle bundle = intent.getExtras();
                String token = bundle.getString("token");
                String uid = bundle.getString("uid");
                String refreshToken = bundle.getString("refreshToken");
                WeiboComponent.handleLoginResult(mMainActivity, uid, token, refreshToken);

            }
            // The push token is delivered to the same pushCallback as the push code action above.
            if ("hw_push_callback".equals(action)) {
                String token = intent.getStringExtra("token");
                String script = JavaScriptUtils.geneciCallbackFunction(Constants.pushCallback, token);
                JavaScriptUtils.postJsInWebView(context, getBrowser(), script);//获取到华为推送Token
            }
        }
    }

    /**
     * Holds the link URL and image URL of one long press; each option checks its setting again
     * and, when it is off, shows a toast and returns without dismissing the sheet.
     */
    class ButtonClickListener implements View.OnClickListener {
        String url;
        String imageUrl;

        public ButtonClickListener(String url, String imageUrl) {
            this.url = url;
            this.imageUrl = imageUrl;
        }

        @Override
        public void onClick(View v) {
            // Cancel does nothing itself and falls through to the dismiss at the end.
            switch (v.getId()) {
                case R.id.cancel:
                    break;
                case R.id.copyImageUrl:
                    if (!mAppConfig.copyImageUrlEnabled) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        CommonUtils.copyToClipboard(context, imageUrl);
                    }
                    break;
                case R.id.copyUrl:
                    if (!mAppConfig.copyUrlEnabled) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        CommonUtils.copyToClipboard(context, url);
                    }
                    break;
                case R.id.openBrowser:
                    if (!mAppConfig.openBrowserEnabled) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                    break;
                case R.id.saveImage:

                    if (!mAppConfig.saveImageEnabled) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The image is saved only if the permission check passes. A data: URL is
                        // decoded into the package-named folder on external storage as <current
                        // millis>.png; any other URL is downloaded, and its path is sent to the
                        // handler so the file is added to the media store.
                        if (PermissionUtils.checkPermission(getActivity(), true, 121, 1210)) {
                            if (imageUrl.contains("data:image/")) {
                                String paths = Environment.getExternalStorageDirectory().getPath();
                                File fireDir = new File(paths + File.separator + context.getPackageName());
                                if (!fireDir.exists()) {
                                    fireDir.mkdir();
                                }

                                try {
                                    String filePath = fireDir.getPath() + File.separator + System.currentTimeMillis() + ".png";
                                    CommonUtils.saveBase64Image(imageUrl, filePath);
                                    CommonUtils.showToast(context, "图片路径：" + filePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CommonUtils.showToast(context, "图片保存失败");
                                }


                            } else {
                                DownloadUtils.download(context, imageUrl, new DownloadUtils.DownloadCallback() {
                                    @Override
                                    public void getDownPath(String result) {
                                        CommonUtils.showToast(context, "图片路径：" + result);
                                        Message message = Message.obtain();
                                        message.obj = result;
                                        handler.sendMessage(message);
                                    }

                                    @Override
                                    public void onDownPath(List<String> files) {

                                    }
                                });
                            }


                        }
                    }
                    break;
                case R.id.qrCode:
                    // QR decoding of the pressed image also needs the permission check to pass.
                    if (PermissionUtils.checkPermission(getActivity(), true, 122, 1220)) {
                        QRCodeComponent.image(getActivity(), imageUrl);
                    }
                    break;
            }

            // Reached by every option that did not return early, closing the sheet after the
            // action.
            bottomSheetDialog.dismiss();

        }


    }

}
