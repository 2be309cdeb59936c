/*
 * Base for swipe-back fragments that reads the shared AppConfig on attach and then, once the
 * activity exists, runs the subclass hooks and may build a loading dialog. Subclasses supply the
 * view and initView, and may override initTitle and initData, which run in that order inside
 * onActivityCreated. The loading dialog is created only when showLoading is set, so loadingView
 * can stay null, and onPause checks for that.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.NavMenuConfig;

import me.yokeyword.swipebackfragment.SwipeBackFragment;

public abstract class BaseFragment extends SwipeBackFragment
        implements View.OnClickListener,WebViewJavaScripteCallback {
    protected AppConfig mAppConfig;
    protected NavMenuConfig mNavMenuConfig;
    protected View mRootView;
    protected LoadingDialog loadingView;
    protected Context context;


    /*********************************************Framgent生命周期 --- 开始******************************************************/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched on attach so the config is ready before onCreateView and onActivityCreated read
        // it.
        mAppConfig = AppConfig.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        initTitle();
        initData();
        if(mAppConfig.showLoading){
            loadingView = new LoadingDialog(context);
            loadingView.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key closes the page through the host activity as well as closing
                    // the dialog, rather than only hiding the spinner. Returning true marks the
                    // key as consumed, while other keys return false and get the dialog's normal
                    // handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((Activity) context).onBackPressed();
                        loadingView.dismiss();
                        return true;
                    } else {
                        return false; //默认返回 false
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public abstract View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onPause() {
        super.onPause();
        if (loadingView != null && loadingView.isShowing())
            loadingView.dismiss();
    }

    @Override
    public void onClick(View v) {

    }

    protected boolean isLocalWebview(){
        if(mAppConfig==null){
            return false;
        }

        // A null config gives false, webViewType "1" gives false, and any other value, including
        // null, gives true.
        if("1".equals(mAppConfig.webViewType)){
            return false;
        }else{
            return true;
        }
    }

    abstract protected void initView(View view);

    abstract protected void initView();

    protected void initTitle() {

    }

    protected void initData() {

    }
    /*********************************************Framgent生命周期 --- 结束******************************************************/

}
