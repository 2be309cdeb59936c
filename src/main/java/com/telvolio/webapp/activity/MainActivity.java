package com.telvolio.webapp.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.systembar.SystemBarHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.listeners.ChangeBottomMenuListener;
import com.telvolio.webapp.browser.listeners.NetChangeListeners;
import com.telvolio.webapp.browser.listeners.PermissionListener;
import com.telvolio.webapp.browser.local.LocalBrowserChromeClient;
import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.config.Constants;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.eventbus.MainActivityHook;
import com.telvolio.webapp.fragment.ContainerFragment;
import com.telvolio.webapp.fragment.LeftMenuFragment;
import com.telvolio.webapp.fragment.OnTabReselectListener;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.manager.AppManager;
import com.telvolio.webapp.manager.AppStarter;
import com.telvolio.webapp.modes.AddContact;
import com.telvolio.webapp.modes.BottomMenuItemModel;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.AnimationUtils;
import com.telvolio.webapp.utils.CameraHelper;
import com.telvolio.webapp.utils.CommonUtils;
import com.telvolio.webapp.utils.ContactHelper;
import com.telvolio.webapp.utils.ContentObserverUtils;
import com.telvolio.webapp.utils.DeviceUtils;
import com.telvolio.webapp.utils.DrawableUtils;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.MainThreadHandler;
import com.telvolio.webapp.utils.PermissionDispatcher;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.utils.StorageHelper;
import com.telvolio.webapp.views.FloatMenuView;
import com.telvolio.webapp.views.MenuPopupWindow;
import com.telvolio.webapp.views.MyDrawerLayout;
import com.telvolio.webapp.views.MyFragmentTabHost;
import com.telvolio.webapp.views.NavigationPopup;
import com.telvolio.webapp.views.SuspensionMenuPopup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener
        , ChangeBottomMenuListener, NetChangeListeners, PermissionListener, LocalBrowserChromeClient.VideoFullScreenCallback, LoginListener, FloatMenuView {
    public MyDrawerLayout mDrawerLayout;
    public MyFragmentTabHost mTabHost;
    public View barHeight;
    public TextView copyright;
    public TextView title;
    public RelativeLayout mNavigateLayout;
    public ImageView share;
    public ImageView mLeftMenu;
    /**
     * Left nav button function code. onClick copies appConfig.leftButtonFunction into it only
     * while it is empty, so a value set here by other code wins over the config.
     */
    public String dynamicLeftNavigation;
    /**
     * js调用控制Tab是否隐藏
     */
    public boolean jsTabCallGone;
    /**
     * Set only through the field itself; unlike jsTabCallGone, controlBottomTabLayout never writes
     * it.
     */
    public boolean jsNavCallGone;
    /**
     * While true, controlBottomTabLayout returns before doing anything, so the tab bar keeps its
     * state even when a JavaScript call asks for a change.
     */
    public boolean touchHide;
    /**
     * Refreshed on every window focus change. It is 0 until the first one, and
     * controlBottomTabLayout then substitutes 58dp.
     */
    public int tabHostHeight;
    /**
     * Only changed on KitKat and below. Landscape clears it and the next portrait change sets it
     * again, so that branch resizes the bar once per return to portrait.
     */
    public boolean isBarHeightVisiable = true;
    public String dynamicRightNavigation;
    /**
     * onDestroy unregisters this observer only when startScreenshort is also true.
     */
    public ContentObserver contentObserver;
    public boolean startScreenshort;
    private HomeKeyReceiver homeKeyReceiver;
    private WebFragment currentWebFragment;
    /**
     * Time of the last back press that opened a new two-second exit window in handleBackPress. It
     * starts at 0, so the first press always opens a window.
     */
    private long lastBackPressTime;
    private MenuPopupWindow moreMenuPopup;
    private NavigationPopup navigationPopup;
    private String rightNavigationConfig;
    private String leftNavigationConfig;
    private PayResultReceiver payReceiver;
    /**
     * Set from CommonUtils.cropImage when an image comes back under 10128, then used when result
     * 10129 arrives; it is never cleared after use.
     */
    private Uri pendingPhotoUri;
    /**
     * Number of tab items. It is set only while showTabBar is true and is passed to
     * MenuPopupWindow.
     */
    private int tabCount;
    private ContactHelper contactHelper;
    private StorageHelper storageHelper;
    private ConfirmDialog quitDialog;
    private ConfirmDialog messageDialog;
    private MainActivityHook activityHook;

    /**
     * Local-broadcast action; initView registers payReceiver for it and PayResultReceiver answers
     * only this action.
     */
    public final static String PAY_ACTION = "com.telvolio.webapp.activity.MainActivity.PAY";


    private SuspensionMenuPopup suspensionPopup;

    private ImageButton suspensionLeftButton, suspensionRightButton;


    /**
     * Static callback name for pay results. It is set outside this class, and callJsCallbackMethod
     * nulls it after one use, so each name answers a single result.
     */
    public static String jsCallbackMethod;


    /**
     * The receiver is built here, before initView registers it, so onDestroy can always pass a
     * non-null instance to unregisterReceiver.
     */
    public MainActivity() {
        payReceiver = new PayResultReceiver();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityHook = new MainActivityHook();
        activityHook.onCreateActivity(this);

        String manufacturer = DeviceUtils.getManufacturer();
        // Only one push service is set up per launch, and pushType records which one: "3", "2" or
        // "1". If none of the three branches applies, pushType keeps the value it already had.
        if (appConfig.pushEnabled) {
            // A named pushIcon that ResourceUtils cannot find leaves iconId at 0 rather than
            // falling back to the launcher icon; only an empty name picks R.mipmap.ic_launcher.
            int iconId = 0;
            if (!TextUtils.isEmpty(appConfig.pushIcon)) {
                int id = ResourceUtils.getMipmapId(this, appConfig.pushIcon);

                if (id > 0) {
                    iconId = id;
                }
            } else {
                iconId = R.mipmap.ic_launcher;
            }

            // Matching is case-insensitive on the device manufacturer, and the branch also needs a
            // positive integer app-id meta-data value. It stops the JPush path first and then
            // starts the vendor push through PushComponent.hwInit.
            if (("Huawei".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer))
                    && CommonUtils.getMetaDataValue(this, "com.huawei.hms.client.appid", Integer.class) > 0) {
                PushComponent.stopJpush(this);
                appConfig.pushType = "3";


                PushComponent.hwInit(this);
            } else if ("Xiaomi".equalsIgnoreCase(manufacturer)
                    && !TextUtils.isEmpty(getResources().getString(R.string.mi_app_id))
                    && !TextUtils.isEmpty(getResources().getString(R.string.mi_app_key))) {
                // Reached only for the third manufacturer name with both mi_app_id and mi_app_key
                // resources non-empty. JPush is stopped and the push is registered with
                // pushSetting, the icon and the "test" layout id.
                PushComponent.stopJpush(this);
                appConfig.pushType = "2";

                int layoutId = ResourceUtils.getLayoutId(this, "test");


                PushComponent.registMiPush(this, appConfig.pushSetting, iconId, layoutId);
            } else {

                // Fallback path. JPush starts only when the JPUSH_APPKEY meta-data is non-empty;
                // otherwise no push service is registered at all.
                if (!TextUtils.isEmpty(CommonUtils.getMetaData(this, "JPUSH_APPKEY", String.class))) {
                    appConfig.pushType = "1";

                    int layoutId = ResourceUtils.getLayoutId(this, "test");


                    PushComponent.jpushInt(this, appConfig.pushSetting, iconId, layoutId);
                }
            }

        }


        // The receiver is kept so that onDestroy can unregister it.
        if (appConfig.physicalKeyEnabled) {    //启用实体菜单键支持


            //注册监听home键按下事件
            registerReceiver(homeKeyReceiver = new HomeKeyReceiver(), new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

        // new Handler() here is tied to the main thread's looper, so getPermission runs on the UI
        // thread about 1000 ms after onCreate, once the rest of startup has gone on.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                MainActivity.this.getPermission();
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void initView() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PAY_ACTION);
        // Registered before setContentView so pay results are received for the whole life of the
        // view; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, intentFilter);

        // The layout is chosen from the two alpha settings: both set gives activity_main_full,
        // only navAlpha gives activity_main_nav_alpha, only tabAlpha gives
        // activity_main_tab_alpha, and neither gives activity_main.
        if (CommonUtils.hasAlpha(appConfig.navAlpha)) {
            if (CommonUtils.hasAlpha(appConfig.tabAlpha)) {
                setContentView(R.layout.activity_main_full);
            } else {
                setContentView(R.layout.activity_main_nav_alpha);
            }
        } else if (CommonUtils.hasAlpha(appConfig.tabAlpha)) {
            setContentView(R.layout.activity_main_tab_alpha);
        } else {
            setContentView(R.layout.activity_main);
        }
        // Runs before the status-bar block because that block reads appConfig.showNavigationBar
        // and navAlpha while views from this layout are already in place.
        initNavigationBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            barHeight = findViewById(R.id.barHeight);
            SystemBarHelper.immersiveStatusBar(this, 0F);

            //第二个状态栏
            if (Float.parseFloat(appConfig.navOpacity) < 1 && Float.parseFloat(appConfig.tabOpacity) < 1) {
                View view = findViewById(R.id.barHeight2);

                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = SystemBarHelper.getStatusBarHeight(this) * 2;
                view.setLayoutParams(params);
                view.setVisibility(View.VISIBLE);

            }
            barHeight.setVisibility(View.VISIBLE);
            //设置状态栏的高度
            ViewGroup.LayoutParams params = barHeight.getLayoutParams();
            params.height = SystemBarHelper.getStatusBarHeight(this);
            barHeight.setLayoutParams(params);

            // The plain status-bar color applies first; with a navigation bar it is replaced by
            // navStatusBarColor at navAlpha, so the spacer matches the nav bar.
            barHeight.setBackgroundColor(appConfig.statusBarColor);
            if (appConfig.showNavigationBar) {
                barHeight.setBackgroundColor(CommonUtils.applyAlpha(appConfig.navStatusBarColor, Integer.parseInt(appConfig.navAlpha)));
            }
            SystemBarHelper.setStatusBarPadding(this, barHeight);
            if (appConfig.statusBarTextStyle == 1) {//状态栏字体黑
                CommonUtils.setStatusBarDarkMode(getWindow(), true);

            }

        } else {
            findViewById(R.id.barHeight).setVisibility(View.GONE);


        }
        initSuspensionButtons();
        initCopyright();
        initTabHost();
        initDrawer();
        storageHelper = new StorageHelper(this.context);
        // loadFirstTab uses storageHelper, so the helper has to be created on the line
        // above.
        loadFirstTab();
    }

    /**
     * A floating button appears only when suspension is enabled and the float menu has at least
     * one item. Position "1" uses the left button, "2" the right, and any other value shows
     * neither; both go to the same onClick case.
     */
    private void initSuspensionButtons() {
        if (appConfig.suspensionEnabled) {
            if (appConfig.layoutConfig.getFloatMenuItems() != null && appConfig.layoutConfig.getFloatMenuItems().size() > 0) {
                if (appConfig.suspensionPosition.equals("1")) {

                    suspensionLeftButton = (ImageButton) findViewById(R.id.suspensionLeftBt);
                    suspensionLeftButton.setVisibility(View.VISIBLE);
                    suspensionLeftButton.setOnClickListener(this);
                } else if (appConfig.suspensionPosition.equals("2")) {

                    suspensionRightButton = (ImageButton) findViewById(R.id.suspensionRightBt);
                    suspensionRightButton.setVisibility(View.VISIBLE);
                    suspensionRightButton.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * titleColor must be a string Color.parseColor accepts and titleSize must parse as a float,
     * since neither call here is guarded.
     */
    private void initNavigationBar() {
        title = (TextView) findViewById(R.id.navTitle);
        title.setTextColor(Color.parseColor(appConfig.titleColor));
        title.setTextSize(Float.parseFloat(appConfig.titleSize));

        // With the nav bar off, mNavigateLayout, share and mLeftMenu stay null, which is why
        // onShowFull and onHideFull check showNavigationBar before touching the layout.
        if (!appConfig.showNavigationBar) {
            findViewById(R.id.navLayout).setVisibility(View.GONE);
            findViewById(R.id.navLine).setVisibility(View.GONE);
        } else {

            // A navLineColor that fails to parse is only logged; it also skips the opacity check,
            // so the line stays visible.
            try {
                findViewById(R.id.navLine).setBackgroundColor(Color.parseColor(appConfig.navLineColor));
                if (Float.parseFloat(appConfig.navOpacity) < 1) {
                    findViewById(R.id.navLine).setVisibility(View.GONE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // navDisplay "0" hides the layout, but the buttons below are still wired so later code
            // can use them.
            if (appConfig.navDisplay.equals("0")) {
                findViewById(R.id.navLayout).setVisibility(View.GONE);
            }
            mNavigateLayout = (RelativeLayout) findViewById(R.id.navLayout);
            mNavigateLayout.setBackgroundColor(appConfig.navBackgroundColor);
            if (CommonUtils.hasAlpha(appConfig.navAlpha)) {
                mNavigateLayout.getBackground().setAlpha(Integer.parseInt(appConfig.navAlpha));
            }
            rightNavigationConfig = appConfig.rightButtonFunction;
            share = (ImageView) findViewById(R.id.share);
            share.setOnClickListener(this);
            // "-1" hides the right button. Any other non-empty value shows it with
            // rightButtonIcon, and an empty value leaves the layout's own visibility.
            if (!TextUtils.isEmpty(rightNavigationConfig) && "-1".equals(rightNavigationConfig)) {
                share.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(rightNavigationConfig)) {
                share.setVisibility(View.VISIBLE);
                share.setImageResource(ResourceUtils.getDrawableId(this, appConfig.rightButtonIcon));
            }


            leftNavigationConfig = appConfig.leftButtonFunction;
            mLeftMenu = (ImageView) findViewById(R.id.ivOpenLeft);
            mLeftMenu.setOnClickListener(this);
            // Same three cases as the right button, using leftButtonFunction and leftButtonIcon.
            if (!TextUtils.isEmpty(leftNavigationConfig) && "-1".equals(leftNavigationConfig)) {
                mLeftMenu.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(leftNavigationConfig)) {
                mLeftMenu.setImageResource(ResourceUtils.getDrawableId(this, appConfig.leftButtonIcon));
                mLeftMenu.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * A view has its measured height only after layout, and focus changes come after that, so this
     * is where tabHostHeight gets a real value for controlBottomTabLayout.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        tabHostHeight = mTabHost.getHeight();
    }

    private void initCopyright() {
        if (!appConfig.copyrightEnabled || !appConfig.copyrightVisible) {
            return;
        }
        copyright = (TextView) findViewById(R.id.copyright);
        if (CommonUtils.hasAlpha(appConfig.tabAlpha)) {
            copyright.getBackground().setAlpha(Integer.parseInt(appConfig.tabAlpha));
        }
        copyright.setVisibility(View.VISIBLE);
        copyright.setText(Constants.copyrightText);
        copyright.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, WebActivity.class);
                //窗口标题
                intent.putExtra("titleText", Constants.copyrightText);
                //窗口内容
                intent.putExtra("url", Constants.copyrightUrl);
                startActivity(intent);
                new com.telvolio.webapp.dialog.ConfirmDialog(MainActivity.this, false);

            }
        });
    }

    private void initDrawer() {
        mDrawerLayout = (MyDrawerLayout) findViewById(R.id.id_drawerLayout);

        // 设置滑动菜单的阴影效果
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);


        //滑动打开抽屉
        if (appConfig.drawerSlideMode.equals("2")) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);  //打开手势滑动
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);  //关闭手势滑动
        }

        if (appConfig.leftMenuEnabled) {
            // The menu fragment, background and slide listener are added only when the left menu
            // is enabled, so with it off the drawer has no content and no animation.
            getSupportFragmentManager().beginTransaction().add(R.id.left_menu_content, new LeftMenuFragment()).commit();

            if (appConfig.leftMenuBgRes > 0) {
                mDrawerLayout.setBackgroundResource(appConfig.leftMenuBgRes);

            }
            if (appConfig.drawerSlideMode.equals("2")) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);  //打开手势滑动
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);  //关闭手势滑动
            }
            initDrawerListener();

        }
    }

    private void initDrawerListener() {
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                View mContent = mDrawerLayout.getChildAt(0);
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;

                float leftScale = 1 - 0.3f * scale;
                // Mode "0" scales and fades only a drawer whose tag is "LEFT", so that view must
                // carry a tag or getTag().equals throws. It puts the browser on a software layer,
                // and onDrawerClosed sets it back to LAYER_TYPE_NONE.
                if (appConfig.drawerAnimation.equals("0")) {
                    if (drawerView.getTag().equals("LEFT")) {
                        getWebFragment().setBrowserLayerType(View.LAYER_TYPE_SOFTWARE);
                        com.nineoldandroids.view.ViewHelper.setScaleX(drawerView, leftScale);
                        com.nineoldandroids.view.ViewHelper.setScaleY(drawerView, leftScale);
                        com.nineoldandroids.view.ViewHelper.setScaleX(mContent, rightScale);
                        com.nineoldandroids.view.ViewHelper.setScaleY(mContent, rightScale);
                        float offset = drawerView.getMeasuredWidth() * (1 - scale);
                        float alpha = (0.6f + 0.4f * (1 - scale));
                        com.nineoldandroids.view.ViewHelper.setAlpha(drawerView, alpha);
                        com.nineoldandroids.view.ViewHelper.setTranslationX(mContent, offset);
                        com.nineoldandroids.view.ViewHelper.setPivotX(mContent, 0f);
                        com.nineoldandroids.view.ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                        mContent.postInvalidate();
                    }
                } else if (appConfig.drawerAnimation.equals("1")) {
                    float alpha = (0.6f + 0.4f * (1 - scale));
                    com.nineoldandroids.view.ViewHelper.setAlpha(drawerView, alpha);
                    float offset = drawerView.getMeasuredWidth() * (1 - scale);
                    com.nineoldandroids.view.ViewHelper.setTranslationX(mContent, offset);
                    com.nineoldandroids.view.ViewHelper.setPivotX(mContent, 0f);
                    com.nineoldandroids.view.ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);

                    mContent.invalidate();
                } else if (appConfig.drawerAnimation.equals("2")) {
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getWebFragment().setBrowserLayerType(View.LAYER_TYPE_NONE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

        });
    }


    private void initTabHost() {


        mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);
        // The tab host puts each tab's fragment into realtabcontent through the support fragment
        // manager. setup must come before initTabs adds any tab.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }

        initTabs();

        // The starting tab is the tab layout's default index, or 0 when there is no tab layout.
        if (appConfig.layoutConfig.getTabLayout() != null) {
            mTabHost.setCurrentTab(appConfig.layoutConfig.getTabLayout().getDefaultIndex());
        } else
            mTabHost.setCurrentTab(0);

        // A tabDividerColor that fails to parse is logged and the divider keeps its layout color.
        try {
            findViewById(R.id.divide).setBackgroundColor(Color.parseColor(appConfig.tabDividerColor));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With the tab bar off, the tabs are still created and the default tab still loads; only
        // the host and divider are hidden.
        if (!appConfig.showTabBar) {
            mTabHost.setVisibility(View.GONE);
            findViewById(R.id.divide).setVisibility(View.GONE);
        }


    }

    private void initTabs() {

        // Item types: 1 shows text and icon, 2 icon only, 3 text only. When every item is type 3,
        // or every item is type 2, the flag is set and text tabs hide their icon view. Three
        // type-3 tabs give textOnly 3, equal to size, so the flag is true; a mix of 1 and 3 leaves
        // it false.
        boolean isTabWraperContent = false;
        if (appConfig.showTabBar) {
            int textOnly = 0;
            int iconOnly = 0;
            for (LayoutItem layoutItem : appConfig.layoutConfig.getTabLayout().getItems()) {
                if (layoutItem.getType() == 3) {
                    textOnly++;
                }
                if (layoutItem.getType() == 2) {
                    iconOnly++;

                }
            }
            // 所有tab都只有文字或都只有图标
            if (textOnly == appConfig.layoutConfig.getTabLayout().getItems().size()
                    || iconOnly == appConfig.layoutConfig.getTabLayout().getItems().size()) {
                isTabWraperContent = true;
            }


            tabCount = appConfig.layoutConfig.getTabLayout().getItems().size();

            //设置底部tab高度
            int height = -1;
            try {
                height = CommonUtils.dip2px(this, Integer.parseInt(appConfig.layoutConfig.getTabLayout().getHeight()));
                if (height <= 0) {
                    height = CommonUtils.dip2px(this, 45.0F);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                height = CommonUtils.dip2px(this, 45.0F);
            }


            ViewGroup.LayoutParams mTabHostParams = mTabHost.getLayoutParams();
            mTabHostParams.height = height;
            mTabHost.setLayoutParams(mTabHostParams);
            mTabHost.requestLayout();


        }
        // If either color fails to parse, the defaults stay white.
        int colorDefault = Color.WHITE;
        int colorSelect = Color.WHITE;
        try {
            colorDefault = Color.parseColor(appConfig.layoutConfig.getTabLayout().getBackgroundColorDefault());
            colorSelect = Color.parseColor(appConfig.layoutConfig.getTabLayout().getBackgroundColorSelect());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Drawable drawable;
        // An empty font size keeps the indicator layout's default text size; otherwise the value
        // must parse as an integer.
        String menuFontSize = appConfig.layoutConfig.getTabLayout().getFontSize();

        int count = 0;
        for (LayoutItem layoutItem : appConfig.layoutConfig.getTabLayout().getItems()) {


            // Tags are "tab0", "tab1" and so on; onTabChanged strips "tab" to get the item index
            // back, so both must keep this form.
            TabHost.TabSpec spec = mTabHost.newTabSpec("tab" + count);


            View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
            // With the tab bar hidden, each indicator is the bare inflated layout with no colors,
            // text or icon.
            if (appConfig.showTabBar) {
                // Each tab gets its own state drawable, which swaps between the default and
                // selected colors.
                drawable = DrawableUtils.createStateDrawable(colorDefault, colorSelect);
                view.setBackgroundDrawable(drawable);
                if (CommonUtils.hasAlpha(appConfig.tabAlpha)) {
                    view.getBackground().setAlpha(Integer.parseInt(appConfig.tabAlpha));
                }

                TextView textView = (TextView) view.findViewById(R.id.tab_title);
                ImageView iconImage = (ImageView) view.findViewById(R.id.ivTabIcon);
                if (!TextUtils.isEmpty(menuFontSize)) {
                    textView.setTextSize(Integer.parseInt(menuFontSize));
                }


                //显示标题
                if (layoutItem.getType() == 1
                        || layoutItem.getType() == 3) {
                    if (isTabWraperContent) {
                        iconImage.setVisibility(View.GONE);
                    }
                    String textColorDefault = appConfig.layoutConfig.getTabLayout().getTextColorDefault();
                    String textColorSelect = appConfig.layoutConfig.getTabLayout().getTextColorSelect();
                    textView.setTextColor(DrawableUtils.createColorStateList(Color.parseColor(textColorDefault), Color.parseColor(textColorSelect)));
                    textView.setText(layoutItem.getTitle());
                }


                //显示图片
                if (layoutItem.getType() == 1
                        || layoutItem.getType() == 2) {

                    // Icon size is half of mTabHost.getHeight() at this moment, less 10 px; a 120
                    // px host gives 50 px square icons.
                    iconImage.setLayoutParams(new LinearLayout.LayoutParams(mTabHost.getHeight() / 2 - 10, mTabHost.getHeight() / 2 - 10));
                    iconImage.setImageDrawable(DrawableUtils.createIconDrawable(this, layoutItem.getIconDefault(), layoutItem.getIconSelect()));
                    if (layoutItem.getType() == 2) {
                        textView.setVisibility(View.GONE);
                    }
                    if (layoutItem.getType() == 2) {
                        iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }


                }
            }
            spec.setIndicator(view);

            // Only this empty placeholder comes from the factory; the page itself comes from the
            // fragment class passed to addTab.
            spec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivity.this);
                }

            });

            Bundle bundle = new Bundle();
            // isFirstLoad is true for the default tab, and for every tab when the bar is hidden.
            // With default index 1 and the bar shown, only tab1 gets true.
            bundle.putBoolean("isFirstLoad", count == appConfig.layoutConfig.getTabLayout().getDefaultIndex() ? true : !appConfig.showTabBar ? true : false);
            bundle.putString("titleText", layoutItem.getTitleText());

            // Only the default tab checks its URL: one starting with "http" is used, anything else
            // is replaced by defaultUrl. Other tabs pass their url unchanged. A default tab with
            // url "index.html" loads its defaultUrl.
            String loadUrl = count == appConfig.layoutConfig.getTabLayout().getDefaultIndex() ? (!TextUtils.isEmpty(layoutItem.getUrl()) && layoutItem.getUrl().startsWith("http") ? layoutItem.getUrl() : layoutItem.getDefaultUrl()) : layoutItem.getUrl();
            bundle.putString("url", loadUrl);
            bundle.putInt("tab_index", count);
            bundle.putBoolean("is_tab", true);
            bundle.putBoolean("newFragment", false);

            // Only the class is used; the tab host builds the fragment from it later with this
            // bundle as its arguments.
            mTabHost.addTab(spec, ContainerFragment.newInstance().getClass(), bundle);
            // Each tab view gets an ItemTouchListener that sees ACTION_DOWN first and can take the
            // touch, keeping the tab from switching, for items with an event code.
            mTabHost.getTabWidget().getChildAt(count).setOnTouchListener(new ItemTouchListener(count, layoutItem));
            count++;
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivOpenLeft:
                // The dynamic value set by the page comes first, then the config value; with
                // neither, the tap does nothing. Code "12" opens a NavigationPopup with the left
                // menu, 5 px below the button, and only when that menu has items. Any other code
                // goes to getFunction on the current page.
                if (!TextUtils.isEmpty(dynamicLeftNavigation)) {

                } else if (!TextUtils.isEmpty(appConfig.leftButtonFunction)) {
                    dynamicLeftNavigation = appConfig.leftButtonFunction;
                } else {
                    break;
                }
                if (dynamicLeftNavigation.equals("12")) {
                    if (appConfig.layoutConfig.getLeftMenu() != null && appConfig.layoutConfig.getLeftMenu().getItems() != null && appConfig.layoutConfig.getLeftMenu().getItems().size() > 0) {
                        navigationPopup = new NavigationPopup(this, appConfig.layoutConfig.getLeftMenu(), null);
                        navigationPopup.showAsDropDown(view, 0, 5);
                    }
                    break;
                }// call JavaScript Method
                getWebFragment().getFunction(dynamicLeftNavigation);
                break;
            case R.id.share:

                // Same order as the left button, but "12" builds the NavigationPopup with only the
                // right menu.
                if (!TextUtils.isEmpty(dynamicRightNavigation)) {

                } else if (!TextUtils.isEmpty(appConfig.rightButtonFunction)) {
                    dynamicRightNavigation = appConfig.rightButtonFunction;
                } else {
                    break;
                }
                if (dynamicRightNavigation.equals("12")) {
                    if (appConfig.layoutConfig.getRightMenu() != null && appConfig.layoutConfig.getRightMenu().getItems() != null && appConfig.layoutConfig.getRightMenu().getItems().size() > 0) {

                        navigationPopup = new NavigationPopup(this, null, appConfig.layoutConfig.getRightMenu());
                        navigationPopup.showAsDropDown(view, 0, 5);
                    }
                    break;
                }// call JavaScript Method
                getWebFragment().getFunction(dynamicRightNavigation);
                break;


            case R.id.suspensionLeftBt:
            case R.id.suspensionRightBt:

                // Both floating buttons open the same popup centered on the window, holding the
                // configured float menu items.
                suspensionPopup = new SuspensionMenuPopup(this, appConfig.layoutConfig.getFloatMenuItems());
                suspensionPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;

        }
    }

    // 全屏时如果有导航栏则隐藏
    @Override
    public void onShowFull() {
        if (appConfig.showNavigationBar) {
            mNavigateLayout.setVisibility(View.GONE);
        }
    }

    //退出全屏时如果有导航栏则显示
    @Override
    public void onHideFull() {
        if (appConfig.showNavigationBar) {
            mNavigateLayout.setVisibility(View.VISIBLE);
        }

    }

    //底部菜单栏改变
    @Override
    public void changeBottomMenu(final BottomMenuItemModel menuItem) {
        // Item ids above the last index are ignored. The rest runs through runOnUiThread because
        // it changes views and the tab model.
        if (menuItem.getItemId() > appConfig.layoutConfig.getTabLayout().getItems().size() - 1) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View itemTab = mTabHost.getTabWidget().getChildTabViewAt(menuItem.getItemId());
                ImageView tab_icon = (ImageView) itemTab.findViewById(R.id.ivTabIcon);
                TextView tab_title = (TextView) itemTab.findViewById(R.id.tab_title);

                // Each part changes only when given. Icons need both images, colors need both
                // values, and a font size of -1 means keep the current size.
                if (!TextUtils.isEmpty(menuItem.getImageDefault()) && !TextUtils.isEmpty(menuItem.getImageSelect())) {
                    tab_icon.setLayoutParams(new LinearLayout.LayoutParams(mTabHost.getHeight() / 2 - 10, mTabHost.getHeight() / 2 - 10));
                    tab_icon.setImageDrawable(DrawableUtils.createIconDrawable(MainActivity.this, menuItem.getImageDefault(), menuItem.getImageSelect()));
                }
                if (!TextUtils.isEmpty(menuItem.getTitle())) {
                    tab_title.setText(menuItem.getTitle());
                }

                if (menuItem.getFontSize() != -1) {
                    tab_title.setTextSize(menuItem.getFontSize());

                }
                if (!TextUtils.isEmpty(menuItem.getColorDefault()) && !TextUtils.isEmpty(menuItem.getColorSelect())) {

                    tab_title.setTextColor(DrawableUtils.createColorStateList(Color.parseColor(menuItem.getColorDefault()), Color.parseColor(menuItem.getColorSelect())));

                }
                // Style "1" shows icon and title, "2" only the icon, "3" only the title; any other
                // value changes neither.
                if (!TextUtils.isEmpty(menuItem.getStyle())) {
                    if (menuItem.getStyle().equals("1")) {
                        tab_icon.setVisibility(View.VISIBLE);
                        tab_title.setVisibility(View.VISIBLE);
                    } else if (menuItem.getStyle().equals("2")) {
                        tab_icon.setVisibility(View.VISIBLE);
                        tab_title.setVisibility(View.GONE);
                    } else if (menuItem.getStyle().equals("3")) {
                        tab_icon.setVisibility(View.GONE);
                        tab_title.setVisibility(View.VISIBLE);
                    }

                }
                if (!TextUtils.isEmpty(menuItem.getName())) {
                    appConfig.layoutConfig.getTabLayout().getItems().get(menuItem.getItemId()).setName(menuItem.getName());
                }
                // A new url wins over a new function. Setting a function blanks the item's url, so
                // tab taps stop using a URL for that item.
                if (!TextUtils.isEmpty(menuItem.getUrl())) {
                    appConfig.layoutConfig.getTabLayout().getItems().get(menuItem.getItemId()).setUrl(menuItem.getUrl());
                } else if (!TextUtils.isEmpty(menuItem.getFunction())) {
                    appConfig.layoutConfig.getTabLayout().getItems().get(menuItem.getItemId()).setUrl("");
                    appConfig.layoutConfig.getTabLayout().getItems().get(menuItem.getItemId()).setFunction(menuItem.getFunction());
                }
                if (!TextUtils.isEmpty(menuItem.getClickEvent())) {
                    appConfig.layoutConfig.getTabLayout().getItems().get(menuItem.getItemId()).setClickEvent(menuItem.getClickEvent());
                }
                // selectId must be a valid index. An item with an event runs that event just as a
                // tap would through ItemTouchListener; an item without one is selected and told it
                // was reselected, if it has a url.
                if (menuItem.getSelectId() > -1 && menuItem.getSelectId() < appConfig.layoutConfig.getTabLayout().getItems().size()) {
                    if (!TextUtils.isEmpty(appConfig.layoutConfig.getTabLayout().getItems().get(menuItem.getSelectId()).getEvent())) {

                        LayoutItem item = appConfig.layoutConfig.getTabLayout().getItems().get(menuItem.getSelectId());
                        // Event "11" treats the item's url as script and sends it to
                        // runMenuAction.
                        if (item.getEvent().equals("11")) {
                            runMenuAction(item.getEvent(), appConfig.layoutConfig.getTabLayout().getItems().get(menuItem.getSelectId()).getUrl());

                        } else {
                            switch (item.getEvent()) {
                                case "0":
                                    org.greenrobot.eventbus.EventBus.getDefault().post("share");
                                    break;
                                case "1":
                                    org.greenrobot.eventbus.EventBus.getDefault().post("qrzxing");
                                    break;
                                case "2":
                                    Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                                    startActivity(intent);
                                    break;
                                case "3":
                                    org.greenrobot.eventbus.EventBus.getDefault().post("clearCache");
                                    break;
                                case "4":
                                    openBrowser();
                                    break;
                                case "5":
                                    org.greenrobot.eventbus.EventBus.getDefault().post("goForward");
                                    break;
                                case "6":
                                    org.greenrobot.eventbus.EventBus.getDefault().post("goBack");
                                    break;
                                case "7":
                                    org.greenrobot.eventbus.EventBus.getDefault().post("reload");
                                    break;
                                case "8":
                                    quit();
                                    break;
                                case "9":
                                    openLeftMenu();
                                    break;
                                case "10":
                                    // The popup is anchored to the target tab's view, and only
                                    // when that item has a non-empty submenu.
                                    View selectTab = mTabHost.getTabWidget().getChildTabViewAt(menuItem.getSelectId());

                                    if (item.getSubMenu() != null && item.getSubMenu().size() > 0) {
                                        showMoreMenu(selectTab, item);
                                    }
                                    break;
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(appConfig.layoutConfig.getTabLayout().getItems().get(menuItem.getSelectId()).getUrl())) {
                            mTabHost.setCurrentTab(menuItem.getSelectId());

                            // getCurrentFragment is checked first because getWebFragment casts the
                            // current fragment without a null check.
                            Fragment fragment = getCurrentFragment() == null ? null : getWebFragment();
                            if (fragment != null && fragment instanceof OnTabReselectListener) {

                                ((OnTabReselectListener) fragment).onTabReselect(appConfig.layoutConfig.getTabLayout().getItems().get(menuItem.getSelectId())
                                        , menuItem.getSelectId(), true);

                            }
                        }

                    }


                }
            }
        });

    }

    @Override
    public void onGranted(int requestCode) {
        // Each granted code resumes the action that asked for it. 10121 opens the contact picker
        // and gets its answer under 10124; 10127 opens the image picker, answered under 10128.
        switch (requestCode) {
            case 10121:
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI), 10124);
                break;

            case 10125:
                // The contact JSON must be set (the callback may be empty); invalid JSON shows a toast
                // and sends no callback.
                if (!TextUtils.isEmpty(Constants.addContactJson)) {
                    AddContact mContact = new AddContact();
                    try {
                        mContact = gson.fromJson(Constants.addContactJson, mContact.getClass());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(this, "联系人信息有误");
                        return;
                    }


                    ContactHelper contactHelper = new ContactHelper(this);
                    //插入联系人
                    boolean isOk = contactHelper.addContact(mContact);
                    if (isOk) {
                        runJsCallback(Constants.addContactCallback, "1");
                    } else {

                        runJsCallback(Constants.addContactCallback, "0");
                    }
                }

                break;
            //通讯录联系人
            case 10122: {
                // All contacts are serialized by Gson and sent to Constants.allContactCallback in
                // one call.
                ContactHelper contactHelper = new ContactHelper(this);
                String json = gson.toJson(contactHelper.getContacts());
                runJsCallback(Constants.allContactCallback, json);
                break;
            }
            case 10127:
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 10128);
                break;
            // Phone info goes to Constants.phoneInfoCallback as JSON once the phone permission is
            // granted.
            case 10131: //setJsPhoneInfo 得到电话权限后回调手机信息
                runJsCallback(Constants.phoneInfoCallback, gson.toJson(CommonUtils.getPhoneInfo(this)));
                break;
        }
    }

    @Override
    public void onDenied(List<String> permissions, int requestCode) {

        // Only the contact codes show a denied dialog, one label for writing and one for reading;
        // other codes are ignored.
        switch (requestCode) {
            case 10125:
                PermissionDispatcher.showDeniedDialog(this, "修改联系人", -1);
                break;
            case 10121:
            case 10122:

                PermissionDispatcher.showDeniedDialog(this, "读取联系人", -1);
                break;
        }

    }

    /**
     * 调用js回调
     */
    private void runJsCallback(String callbackMethod, String param) {
        String url = JavaScriptUtils.geneciCallbackFunction(callbackMethod, param);

        if (CommonUtils.isLocalBrowser(this)) {
            JavaScriptUtils.postJsInWebView(this, getWebFragment().getLocalBrowser(), url);
        } else {
            JavaScriptUtils.postJsInWebView(this, getWebFragment().getX5Browser(), url);
        }

    }

    @Override
    public void onNetType(String type) {
        // Network changes reach the page only after a callback name has been stored;
        // Constants.netListenCallback must be non-null, since equals is called on it.
        if (!Constants.netListenCallback.equals("")) {
            String url = JavaScriptUtils.geneciCallbackFunction(Constants.netListenCallback, type);

            if (CommonUtils.isLocalBrowser(this)) {
                JavaScriptUtils.postJsInWebView(this, getWebFragment().getLocalBrowser(), url);

            } else {
                JavaScriptUtils.postJsInWebView(this, getWebFragment().getX5Browser(), url);

            }
        }
    }

    /**
     * Nav popup items run their menu function, with the item's url used as the script for code
     * "11".
     */
    @Override
    public void menuItemClick(LayoutItem item) {
        if (navigationPopup != null) {
            navigationPopup.dismiss();
        }
        runMenuAction(item.getMenuFunction(), item.getUrl());

    }


    /**
     * Floating items send their button function and button script through the same runMenuAction
     * path.
     */
    @Override
    public void menuItemClick(FloatMenuItem item) {
        if (suspensionPopup != null) {
            suspensionPopup.dismiss();
        }
        runMenuAction(item.getBtnFunction(), item.getBtnJs());

    }

    /**
     * Only all-digit codes do anything. "11" runs js; any other number goes to getFunction. A
     * null, empty or non-numeric code is ignored, and so is "11" with empty js.
     */
    private void runMenuAction(String function, String js) {
        if (!TextUtils.isEmpty(function) && Pattern.matches("\\d+", function)) {
            if (function.equals("11")) {
                if (!TextUtils.isEmpty(js)) {


                    // "tel:123" becomes window.location.href = 'tel:123'. Prefix matching is
                    // case-sensitive, so "mailto:" in lower case takes the last branch and is
                    // posted as is.
                    if (js.startsWith("tel:") || js.startsWith("sms") || js.startsWith("Mailto:")) {
                        getWebFragment().postJS("window.location.href = '" + js + "'");
                    } else if (js.startsWith("BSL.")) {
                        // "BSL.a()" becomes javascript:(!function(){BSL.a()}()). A script that
                        // already starts with "javascript:" is wrapped the same way, and the inner
                        // prefix then parses as a statement label.
                        getWebFragment().postJS("javascript:(!function(){" + js + "}())");
                    } else if (js.startsWith("javascript:")) {
                        getWebFragment().postJS("javascript:(!function(){" + js + "}())");
                    } else {
                        getWebFragment().postJS(js);
                    }
                }
            } else {
                getWebFragment().getFunction(function);
            }
        }
    }

    /**
     * An empty string is passed to onAwakeOtherBrowser.
     */
    public void openBrowser() {
        getWebFragment().onAwakeOtherBrowser("");
    }

    private void showMoreMenu(View view, LayoutItem layoutItem) {

        // The popup is given the tab count along with the submenu and is shown 5 px below the
        // anchor view.
        moreMenuPopup = new MenuPopupWindow(this, layoutItem.getSubMenu(), tabCount);


        if (moreMenuPopup != null)
            moreMenuPopup.showAsDropDown(view, 0, 5);
    }

    /**
     * Looks up the fragment by the current tab tag ("tab0", "tab1"...). Returns null until the tab
     * host has attached that fragment.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    /**
     * Two steps: the current tab's ContainerFragment, then its current child, cast to WebFragment.
     * It needs an attached tab fragment whose child is a WebFragment, or it throws.
     */
    public WebFragment getWebFragment() {
        return (WebFragment) ((ContainerFragment) getCurrentFragment()).getCurrentFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page hears about the menu key first; the default key handling still runs afterward.
        if (keyCode == KeyEvent.KEYCODE_MENU && appConfig.physicalKeyEnabled) {
            //用户点击手机上的菜单键时通知页面
            getWebFragment().postJS("javascript:onTask();");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // A child fragment on the current tab's back stack is popped first, and that press ends
        // there.
        if (getCurrentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getCurrentFragment().getChildFragmentManager().popBackStack();
            return;
        }
        // The page gets onBack() on every press that reaches this point, even when the app then
        // goes back or exits.
        if (appConfig.physicalKeyEnabled) {
            //用户点击手机上的返回键时通知页面
            getWebFragment().postJS("javascript:onBack();");
        }
        // With backKeyEnabled false, nothing happens after the page is notified: no browser back
        // and no exit.
        if (appConfig.backKeyEnabled) {
            if (appConfig.backKeyMode.equals("0")) {
                // In mode "0", an online page with history goes back in its browser.
                if (CommonUtils.getNetworkType(this) != 0) {  //判断网络是否可用
                    if (getWebFragment().canGoback()) {
                        getWebFragment().goBack();
                    } else {
                        this.handleBackPress();
                    }
                } else {

                    this.handleBackPress();
                }
            } else {
                this.handleBackPress();

            }
        }
    }

    private void handleBackPress() {

        // Two-press exit. First press at 10000 ms with lastBackPressTime 0: more than 2000 ms, so
        // the time is stored and the browser goes back, or a toast shows when exitMode is "1". A
        // press at 11500 ms is 1500 ms later, so quit runs.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            if (getWebFragment().canGoback()) {
                getWebFragment().goBack();
            } else {
                if ("1".equals(appConfig.exitMode))
                    Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();

            }
        } else {
            quit();
        }
    }

    public void quit() {
        // exitMode "0" asks first. The dialog is built once and reused on later calls, and its
        // confirm button calls exitApp; any other mode exits at once.
        if ("0".equals(appConfig.exitMode)) {

            if (quitDialog == null) {
                quitDialog = new ConfirmDialog(context, "确定退出吗？", "取消", "确定",
                        null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitApp();
                    }
                });
            }
            quitDialog.show();
        } else {
            exitApp();
        }

    }

    /**
     * The saved js_orientation preference is removed before all activities finish through
     * AppManager; then the process kills itself.
     */
    private void exitApp() {
        PreferenceUtils.remove(this, "js_orientation");
        AppManager.getInstance().finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private void loadUrlOrShowMessage(String url) {
        // A scan result starting with "http" loads in the current browser. Any other text shows as
        // the message of a dialog whose confirm button hides it. url must be non-null.
        if (url.startsWith("http")) {
            if (CommonUtils.isLocalBrowser(this)) {
                getWebFragment().getLocalBrowser().loadUrl(url);
            } else {
                getWebFragment().getX5Browser().loadUrl(url);
            }

        } else {
            messageDialog = new ConfirmDialog(this,
                    url, "取消", "确定",
                    null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.hide();
                }
            });
            messageDialog.show();

        }
    }

    // 回调名只能是js函数名（可带对象路径），否则不拼入脚本
    private static boolean isCallbackName(String name) {
        // "app.onScan" and "$cb" pass; "1cb", "foo()", "a;b" and "a." fail. Passing names can be
        // placed directly before "(" in a javascript: URL.
        return !TextUtils.isEmpty(name)
                && Pattern.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*", name);
    }

    // 转义放入js字符串的内容，避免被当作脚本执行
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. "It's" becomes It\'s. A null value comes back as null, which
        // concatenation writes as the text null.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These three codes go to TencentComponent; processing then continues, so later checks can
        // still see them.
        if ((requestCode == 10103
                || requestCode == 10104
                || requestCode == 11101)) {

            TencentComponent.handleActivityResult(this, requestCode, resultCode, data);
        }
        /**
         * 选择系统通讯录中的联系人时
         */
        if (requestCode == 10124) {
            // A cancelled pick returns with no data and ends the whole handler here. A picked
            // contact is read through ContactHelper and sent as JSON to
            // Constants.singleContactCallback.
            if (data == null) {
                return;
            }
            contactHelper = new ContactHelper(this);
            String json = gson.toJson(contactHelper.getContact(data));

            String callbackJs = JavaScriptUtils.geneciCallbackFunction(Constants.singleContactCallback, json);
            JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), callbackJs);
        }
        /**
         * 选择系统相册中的照片时
         */
        if (requestCode == 10128) {
            if (data == null) {
                return;
            }
            // The picked image goes to CommonUtils.cropImage; the URI it returns is kept for the
            // 10129 step, which decodes a QR code from it.
            pendingPhotoUri = CommonUtils.cropImage(this, data.getData());
        }
        if (requestCode == 10129 && data != null && this.pendingPhotoUri != null) {
            QRCodeComponent.image(this, pendingPhotoUri);
        }
        // Result 10130 calls AppStarter.start and then keeps going through the later checks.
        if (requestCode == 10130) {

            AppStarter.start();
        }

        // Returns from settings that show the permission now granted stop here; after that the
        // hook may take the result.
        if (onActivityResutlForPermission(requestCode)) return;

        if (activityHook != null) {
            if (activityHook.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        // Scan results use one of two setups. Scan type 1 follows appConfig.qrResultMode and the
        // fixed qrResult function; any other type follows Constants.qrResultType and the stored
        // callback name, then resets the type to 1, so a custom type lasts for one scan only.
        if (requestCode == 1000 && data != null) {   //调底层二维码扫描界面
            String callbackMethod = Constants.qrCallbackMethod;//获取回调函数名称
            String result = data.getStringExtra("data");
            if (Constants.qrScanType == 1) {
                if (appConfig.qrResultMode.equals("0")) {  //扫描后通过javascript返回
                    String url = "javascript:qrResult('" + escapeJs(result) + "')";
                    JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), url);

                } else { //打开返回的url
                    loadUrlOrShowMessage(result);
                }
            } else {
                if (Constants.qrResultType.equals("0")) {  //扫描后通过javascript返回
                    // The callback name is the one the page's call kept; when it is not a
                    // valid identifier path no script is posted at all.
                    if (isCallbackName(callbackMethod)) {
                        String callbackJs = "javascript:" + callbackMethod + "('" + escapeJs(result) + "')";
                        JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), callbackJs);
                    }

                } else { //打开返回的url
                    loadUrlOrShowMessage(result);
                }
                Constants.qrScanType = 1;
            }

            return;
        }
        // Anything not handled above is passed to the current page and then to the Weibo login
        // handler; result 2000 also clears Constants.videoUrl.
        currentWebFragment = getWebFragment();

        if (currentWebFragment != null) {
            currentWebFragment.onActivityResult(requestCode, resultCode, data);
        }
        //微博回调
        WeiboComponent.setLoginResult(requestCode, resultCode, data);
        if (requestCode == 2000) {

            Constants.videoUrl = null;
        }
    }

    /**
     * Handles returns from the settings screen. Each code checks its permission again and returns
     * true only when it is now granted. The 1400 return comes from getPermission's dialog. Other
     * codes, and permissions still denied, return false so onActivityResult goes on.
     */
    public boolean onActivityResutlForPermission(int requestCode) {


        switch (requestCode) {
            case 1400:   //读取设备网络唯一标识
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {


                    // The device id goes to the page only when the configured callback is a valid
                    // name, but the result counts as handled either way.
                    if (isCallbackName(appConfig.getPhoneStateCallback())) {
                        String url = "javascript:" + appConfig.getPhoneStateCallback() + "('" + escapeJs(CommonUtils.getDeviceId(this)) + "')";

                        JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), url);
                    }
                    return true;

                }
                break;
            case 1200:
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    storageHelper.onPermissionGranted();
                    return true;
                }
                break;
            case 1100:
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // The camera opens through MainThreadHandler rather than directly inside the
                    // result callback.
                    MainThreadHandler.getInstance().post(new Runnable() {
                        public void run() {
                            CameraHelper.openCamera(MainActivity.this, appConfig.cameraCallback);
                        }
                    });
                    return true;
                }
                break;

        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.log("momo", "MainActivity onPause()");
    }


    @Override
    protected void onDestroy() {
        // The hook is told before super.onDestroy runs. The rest releases storage work, dialogs,
        // popups and receivers that this activity created or registered.
        activityHook.onDestory();
        super.onDestroy();
        if (storageHelper != null) storageHelper.release();
        if (quitDialog != null) {
            quitDialog.dismiss();
            quitDialog = null;
        }
        if (navigationPopup != null) {
            navigationPopup.dismiss();
            navigationPopup = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        // homeKeyReceiver is null unless physicalKeyEnabled registered it in onCreate.
        if (homeKeyReceiver != null) unregisterReceiver(homeKeyReceiver);
        if (startScreenshort && contentObserver != null) {
            ContentObserverUtils.unregister(getContentResolver(), contentObserver);//取消截屏监听
            contentObserver = null;
        }
    }

    /**
     * 加载第一个Tab 进行文件操作
     */
    private void loadFirstTab() {

        // Uses the url of item 0 in the tab list, whatever the default index is. The list must
        // have at least one item.
        storageHelper.start(appConfig.layoutConfig.getTabLayout().getItems().get(0).getUrl());
    }

    /**
     * 打开左滑菜单
     */
    public void openLeftMenu() {
        // The open is posted to the drawer's queue, so this method returns before the drawer
        // moves; with the left menu off it does nothing.
        if (appConfig.leftMenuEnabled) {
            mDrawerLayout.post(new Runnable() {
                public void run() {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }
    }

    public void closeLeftMenu() {
        if (appConfig.leftMenuEnabled) {
            // Closing is posted only when the START drawer is open at the moment of the call.
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.post(new Runnable() {
                    public void run() {
                        mDrawerLayout.closeDrawers();
                    }
                });
            }

        }
    }

    /**
     * 底部菜单控制隐藏 显示
     */
    public void controlBottomTabLayout(final boolean gone, final String mode, boolean jsCall) {


        // If no focus change has measured the bar yet, 58dp converted by CommonUtils.dip2px is
        // used as the height to restore.
        if (tabHostHeight == 0) {
            tabHostHeight = CommonUtils.dip2px(this, 58.0F);
        }
        if (touchHide) {//菜单禁止手动隐藏
            return;
        }


        // Only JavaScript calls record the requested state in jsTabCallGone; touch-driven calls
        // leave it as it was.
        if (jsCall) {
            this.jsTabCallGone = gone;
        }
        mTabHost.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(mode)) {
                    // Mode "0" runs the alpha animation, and only when the bar currently has a
                    // height. Any other non-empty mode restores the stored height when showing, or
                    // collapses the height when hiding a bar that has a height.
                    if (mode.equals("0")) {//透明动画

                        if (mTabHost.getHeight() > 0)
                            AnimationUtils.animateAlpha(mTabHost, getWebFragment().getRootView(), tabHostHeight);
                    } else {
                        if (!gone) {  //显示

                            mTabHost.getLayoutParams().height = tabHostHeight;
                            mTabHost.requestLayout();
                            mTabHost.setVisibility(View.VISIBLE);
                        } else {
                            if (mTabHost.getHeight() > 0) {
                                AnimationUtils.animateHeight(mTabHost, tabHostHeight);
                            }
                        }
                    }
                } else {
                    // With no mode, a GONE bar is restored to tabHostHeight when gone is false. A
                    // visible bar always gets the alpha animation, whatever gone says.
                    if (mTabHost.getVisibility() == View.GONE) {
                        if (!gone) {
                            mTabHost.getLayoutParams().height = tabHostHeight;
                            mTabHost.requestLayout();
                            mTabHost.setVisibility(View.VISIBLE);
                        } else {
                            AnimationUtils.animateHeight(mTabHost, tabHostHeight);
                        }
                    } else {
                        AnimationUtils.animateAlpha(mTabHost, getWebFragment().getRootView(), tabHostHeight);
                    }
                }
            }
        });

    }

    @Override
    public void onHideState(String result) {
    }

    public void error(String string, Object o) {

    }


    @Override
    public void onSetStateBarColor(String color, String type) {
        // color must be a string Color.parseColor accepts; type is not used here.
        barHeight.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public void onJsTitleName(String title, String color) {

    }

    @Override
    public void onTabChanged(String tabId) {
        //刷新页面
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof ContainerFragment) {

            Fragment currentFragment = ((ContainerFragment) fragment).getCurrentFragment();

            // Tag "tab2" gives index 2. The child is told of the change with the reselect flag
            // false when that item has a url or defaultUrl, and it must implement
            // OnTabReselectListener for the cast to hold.
            String index = tabId.replace("tab", "");
            if (!TextUtils.isEmpty(appConfig.layoutConfig.getTabLayout().getItems().get(Integer.parseInt(index)).getUrl()) || !TextUtils.isEmpty(appConfig.layoutConfig.getTabLayout().getItems().get(Integer.parseInt(index)).getDefaultUrl())) {
                ((OnTabReselectListener) currentFragment).onTabReselect(appConfig.layoutConfig.getTabLayout().getItems().get(Integer.parseInt(index)), Integer.parseInt(index), false);

            }
        }


    }

    /**
     * 动态切换横屏、竖屏
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An open quit dialog is resized first so it fits the new screen size.
        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.updateSize();
        }
        // Landscape turns on FLAG_FULLSCREEN and portrait turns it off. On KitKat and below,
        // isBarHeightVisiable tracks whether landscape has run since the last portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //修改全屏标志
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams params = barHeight.getLayoutParams();
                params.height = SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(params);
            }

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                isBarHeightVisiable = false;
                ViewGroup.LayoutParams params = barHeight.getLayoutParams();
                params.height = SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(params);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏

            //清除全屏标志
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams params = barHeight.getLayoutParams();
                // Above KitKat, portrait sets the bar back to one status bar height, as at start.
                params.height = SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(params);
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if (!isBarHeightVisiable) {
                    isBarHeightVisiable = true;
                    ViewGroup.LayoutParams params = barHeight.getLayoutParams();
                    params.height = SystemBarHelper.getStatusBarHeight(this);
                    barHeight.setLayoutParams(params);
                }
            }
        }
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents delivered to the running activity are checked for a Weibo response.
        super.onNewIntent(intent);
        //微博回调
        WeiboComponent.handleWeiboResponse(this, intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The hook can take the result first; after that PermissionDispatcher gets it with this
        // activity as listener, and the switch below still runs for its own codes.
        if (activityHook.onActivityResutlForPermission(requestCode, permissions, grantResults))
            return;
        new PermissionDispatcher().onRequestPermissionsResult(requestCode, permissions, grantResults, this);


        switch (requestCode) {
            // Code 140 comes from getPermission. Only the first result is checked, and the device
            // id is sent only when the callback name is valid. Posting to the browser view runs
            // the call on that view's message queue.
            case 140:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && isCallbackName(appConfig.getPhoneStateCallback())) {

                    final String callback = appConfig.getPhoneStateCallback();
                    if (CommonUtils.isLocalBrowser(this)) {
                        getWebFragment().getLocalBrowser().post(new Runnable() {
                            @Override
                            public void run() {
                                String url = "javascript:" + callback + "('" + escapeJs(CommonUtils.getDeviceId(MainActivity.this)) + "')";
                                getWebFragment().getLocalBrowser().loadUrl(url);
                            }
                        });
                    } else {
                        getWebFragment().getX5Browser().post(new Runnable() {
                            @Override
                            public void run() {
                                String url = "javascript:" + callback + "('" + escapeJs(CommonUtils.getDeviceId(MainActivity.this)) + "')";  //回调函数
                                getWebFragment().getX5Browser().loadUrl(url);
                            }
                        });

                    }
                }

                break;
            // Code 110 opens the camera after a grant, posted through whichever browser view is in
            // use, with appConfig.cameraCallback.
            case 110:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (CommonUtils.isLocalBrowser(this)) {
                        getWebFragment().getLocalBrowser().post(new Runnable() {
                            @Override
                            public void run() {
                                CameraHelper.openCamera(MainActivity.this, appConfig.cameraCallback);

                            }
                        });
                    } else {
                        getWebFragment().getX5Browser().post(new Runnable() {
                            @Override
                            public void run() {
                                CameraHelper.openCamera(MainActivity.this, appConfig.cameraCallback);

                            }
                        });
                    }
                }
                break;
            // Code 120 lets StorageHelper go on with the work it was waiting to do.
            case 120:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storageHelper.onPermissionGranted();

                }
                break;
            // Code 131 tells the browser's chrome client to answer its pending geolocation
            // request.
            case 131:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (CommonUtils.isLocalBrowser(this)) {
                        getWebFragment().getLocalBrowser().getLocalBrowserChromeClient().setGeoPermissionsCallback();
                    } else {
                        getWebFragment().getX5Browser().getX5BrowserChromeClient().setGeoPermissionsCallback();
                    }
                }
                break;
            case 10127:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 10128);
                }
                break;

        }

    }

    /**
     * Listens to ACTION_CLOSE_SYSTEM_DIALOGS and reads its "reason" extra. "homekey" sends
     * onHome() to the page and "recentapps" sends onTask(); any other reason, or none, is ignored.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";

        final String recentAppsValue = "recentapps";

        final String homeKeyValue = "homekey";

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonKey);
                if (null != reason) {


                    if (reason.equals(homeKeyValue)) {
                        //home

                        getWebFragment().postJS("javascript:onHome();");
                    } else if (reason.equals(recentAppsValue)) {
                        //recent apps
                        getWebFragment().postJS("javascript:onTask();");
                    }
                }
            }
        }
    }

    /**
     * Forwards the "code" extra of a pay broadcast to the stored callback. A missing extra becomes
     * the text "null" through the string concatenation.
     */
    class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PAY_ACTION.equals(intent.getAction())) {
                String payResult = intent.getStringExtra("code");
                if (CommonUtils.isLocalBrowser(context)) {

                    callJsCallbackMethod(payResult + "");
                } else {

                    callJsCallbackMethod(payResult + "");
                }

            }
        }
    }

    private void callJsCallbackMethod(final String param) {

        // Nothing is sent unless jsCallbackMethod is a valid name. The name is read when the
        // posted task runs, not when this method is called, and it is then cleared.
        if (isCallbackName(jsCallbackMethod)) {
            if (CommonUtils.isLocalBrowser(this)) {
                getWebFragment().getLocalBrowser().post(new Runnable() {
                    @Override
                    public void run() {
                        String url = "javascript:" + jsCallbackMethod + "('" + escapeJs(param) + "')";
                        getWebFragment().getLocalBrowser().postJs(url);
                        jsCallbackMethod = null;

                    }
                });

            } else {

                getWebFragment().getX5Browser().post(new Runnable() {
                    @Override
                    public void run() {
                        String url = "javascript:" + jsCallbackMethod + "('" + escapeJs(param) + "')";
                        getWebFragment().getX5Browser().postJs(url);
                        jsCallbackMethod = null;

                    }
                });

            }


        }
    }

    /**
     * Nothing happens once the phone-state permission is granted. On the first ask a marker is
     * saved and the permission is requested with code 140. Later, when the marker exists and no
     * rationale is to be shown, a dialog sends the user to this app's settings page with code
     * 1400.
     */
    public void getPermission() {
        if (android.support.v4.content.PermissionChecker.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            String asked = (String) PreferenceUtils.get(this, "permisson_phone_state", "");

            if (!TextUtils.isEmpty(asked) && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.READ_PHONE_STATE)) {
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage("需要您开启手机信息权限!")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                // 将用户引导到系统设置页面
                                startActivityForResult(intent, 1400);// 转到设置界面

                            }
                        }).create().show();
                return;
            }

            // Any other case, with the marker already saved and a rationale allowed, requests the
            // permission again without the dialog.
            if (TextUtils.isEmpty(asked)) {
                PreferenceUtils.put(MainActivity.this, "permisson_phone_state", "1");
            }
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                            Manifest.permission.READ_PHONE_STATE},
                    140);
            return;
        }

    }

    @Override
    public void loginSuccess(int platform, String url, String callbackMethodName, SHARE_MEDIA share_media, String result, Map<String, Object> params) {
        try {
            if (!TextUtils.isEmpty(url)) {

                StringBuilder builder = new StringBuilder(url);
                //判断最后一个字符是否为&
                if (!url.contains("?")) {
                    builder.append("?");
                } else {

                    if (url.trim().charAt(url.trim().length() - 1) != '&') {
                        builder.append("&");
                    }
                }

                builder.append("platform").append("=").append(share_media.toString()).append("&").append("openid").
                        append("=").append(result).append("&");
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    builder.append(entry.getKey()).
                            append("=").append(URLEncoder.encode(entry.getValue().toString(), "UTF-8")).append("&");

                }

                if (CommonUtils.isLocalBrowser(this)) {
                    getWebFragment().getLocalBrowser().loadUrl(builder.toString());
                } else {
                    getWebFragment().getX5Browser().loadUrl(builder.toString());
                }
            } else if (!TextUtils.isEmpty(callbackMethodName)) {

                params.put("platform", share_media.toString());
                params.put("openid", result.toString());


                //调用js回调
                String callbackJs = JavaScriptUtils.geneciCallbackFunction(callbackMethodName, new Gson().toJson(params));
                JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), callbackJs);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loginError(String error) {
        // The error text is shown as-is in a short toast.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }




    /**
     * Holds the tab position and its LayoutItem, captured when the tab is built. Because
     * changeBottomMenu edits those same LayoutItem objects, later changes show up here.
     */
    private class ItemTouchListener implements View.OnTouchListener {

        private int position;
        private LayoutItem layoutItem;

        private ItemTouchListener(int position, LayoutItem layoutItem) {
            this.position = position;
            this.layoutItem = layoutItem;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is handled. An item with an all-digit event runs it and returns
            // true, which takes the touch so the tab does not switch. A number outside 0–11 falls
            // through to false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {


                if (!TextUtils.isEmpty(layoutItem.getEvent()) && Pattern.matches("\\d+", layoutItem.getEvent())) {


                    if (layoutItem.getEvent().equals("11")) {
                        runMenuAction(layoutItem.getEvent(), layoutItem.getUrl());
                        return true;
                    } else {
                        switch (layoutItem.getEvent()) {
                            case "0":
                                org.greenrobot.eventbus.EventBus.getDefault().post("share");
                                return true;
                            case "1":
                                org.greenrobot.eventbus.EventBus.getDefault().post("qrzxing");
                                return true;
                            case "2":
                                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                                startActivity(intent);
                                return true;
                            case "3":
                                org.greenrobot.eventbus.EventBus.getDefault().post("clearCache");
                                return true;
                            case "4":
                                openBrowser();
                                return true;
                            case "5":
                                org.greenrobot.eventbus.EventBus.getDefault().post("goForward");
                                return true;
                            case "6":
                                org.greenrobot.eventbus.EventBus.getDefault().post("goBack");
                                return true;
                            case "7":
                                org.greenrobot.eventbus.EventBus.getDefault().post("reload");
                                return true;
                            case "8":
                                quit();
                                return true;
                            case "9":
                                openLeftMenu();
                                return true;
                            case "10":
                                if (layoutItem.getSubMenu() != null && layoutItem.getSubMenu().size() > 0) {
                                    showMoreMenu(v, layoutItem);
                                }
                                return true;
                        }
                    }
                } else if (!TextUtils.isEmpty(layoutItem.getUrl()) && (layoutItem.getUrl().startsWith("http") || layoutItem.getUrl().startsWith("https"))) {
                    Fragment fragment = getWebFragment();
                    if (fragment != null && fragment instanceof OnTabReselectListener) {

                        ((OnTabReselectListener) fragment).onTabReselect(layoutItem, position, false);

                    }
                }


            }
            return false;
        }
    }


}
