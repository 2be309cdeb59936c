/*
 * Base activity for the app's screens. onCreate loads the AppConfig singleton, registers the
 * activity with AppManager and applies any stored orientation. It then calls initView, initTitle
 * and initData in that order, and finally creates a LoadingDialog if the config asks for one.
 * Subclasses override those hooks and onClick. The WebViewJavaScripteCallback methods are empty
 * here, so a screen only overrides the JavaScript requests it handles. onDestroy removes the
 * activity from AppManager.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.fragment.LoadingDialog;
import com.telvolio.webapp.manager.AppManager;
import com.telvolio.webapp.utils.PreferenceUtils;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, WebViewJavaScripteCallback {
    protected boolean isActive = true;
    protected Context context;
    protected AppConfig appConfig;

    /**
     * Created only when appConfig.showLoading is true, and only after the init hooks have run, so
     * it is null inside those hooks and whenever loading is off.
     */
    protected LoadingDialog loadingDialog = null;
    //初始化一个Gson对象
    protected Gson gson = new Gson();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before any hook runs, so subclasses can read appConfig in initView, initTitle and
        // initData.
        appConfig = AppConfig.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // The "js_orientation" preference maps "2" to landscape and "1" to portrait. Empty or any
        // other value leaves the orientation unchanged.
        String orientation = (String) PreferenceUtils.get(BaseActivity.this, "js_orientation", "");
        boolean lockOrientation = appConfig.lockOrientation;
        if(!TextUtils.isEmpty(orientation)){
            if("2".equals(orientation)){
                this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if("1".equals(orientation)){
                this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Must be set before initView, since subclasses use context there; for example, the about
        // screen reads the version name with it.
        context = this;
        initView();
        initTitle();
        initData();
        if(appConfig.showLoading){
            loadingDialog = new LoadingDialog(this);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps a showing dialog from staying on screen while the activity is
        // in the background.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void initView() {
    }

    public void initTitle() {
    }

    public void initData() {
    }

    public void onClick(View view) {
    }

    /**
     * 设置透明状态栏
     */
    protected void setTranslucentStatus(boolean on) {
        // Sets or clears only FLAG_TRANSLUCENT_STATUS in the window's layout flags and leaves the
        // other bits as they are.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onImageClick(String data) {

    }

    @Override
    public void onStepNum(String data) {

    }

    @Override
    public void onFingerprint(String data) {

    }

    @Override
    public void onCreenOrientation(String data) {

    }

    @Override
    public void onHideState(String data) {

    }

    @Override
    public void onJsRefreshEnable(String enable, String isLong) {

    }

    @Override
    public void onHistoryBack() {

    }

    @Override
    public void onJsNavBarAlpha(String alpha, String type) {

    }

    @Override
    public void onJsTitleName(String title, String color) {

    }

    //不支持
    public void onJsTabbarAlpha(final String alpha, final String type) {

    }

    //不支持
    public void onSetStateBarColor(final String color, final String type) {

    }

    @Override
    public void onAwakeOtherBrowser(String data) {

    }

    @Override
    public void controlNavLeftMenu(String function, String imgUrl, String callback) {

    }

    @Override
    public void controlNavRightMenu(String function, String imgUrl, String callback) {

    }
    
    @Override
    public void controlNavigatorLayout(String state, String isLong) {

    }
    
    @Override
    public void onTabBarColor(String color, String type) {

    }

    @Override
    public void controlBottomTabLayout(boolean isOn, String mode, String isLong) {

    }

    @Override
    public void onSetDrawerLayout(String data) {

    }
    
    @Override
    public void controlLeftMenuLayout(String data) {

    }

}
