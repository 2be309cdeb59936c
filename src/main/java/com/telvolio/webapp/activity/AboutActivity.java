/*
 * Activity for the about page. It styles or hides the navigation bar from AppConfig and shows the
 * version text. BaseActivity.onCreate calls initView, and taps on the back icon return through
 * onClick.
 */
package com.telvolio.webapp.activity;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.utils.CommonUtils;
import com.telvolio.webapp.utils.ResourceUtils;

public class AboutActivity extends BaseActivity {

    private ImageView backButton;
    private TextView navTitle;
    private String title = "关于";
    private RelativeLayout navLayout;

    @Override
    public void initView() {
        super.initView();

        setContentView(R.layout.activity_about);

        navTitle =  (TextView) findViewById(R.id.navTitle);
        navLayout = (RelativeLayout) findViewById(R.id.navLayout);

        //设置系统状态栏颜色
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // With the navigation bar hidden, the status bar is made immersive and tinted with
            // statusBarColorRes. The tint below then runs in both cases, so navBarColor is the
            // final status bar colour.
            if (!appConfig.showNavigationBar) {
                SystemBarHelper.immersiveStatusBar(this);
                int color = ContextCompat.getColor(this, appConfig.statusBarColorRes);
                SystemBarHelper.tintStatusBar(this, color);
            }
            //状态栏使用导航条背景色
            SystemBarHelper.tintStatusBar(this, appConfig.navBarColor);
        }
        if (!appConfig.showNavigationBar) {//是否隐藏导航栏
            navLayout.setVisibility(View.GONE);
        } else {
            // titleSize must be numeric and titleColor a colour string Color.parseColor accepts;
            // otherwise these calls throw.
            navTitle.setTextSize(Float.parseFloat(appConfig.titleSize));//导航栏标题大小
            navTitle.setTextColor(Color.parseColor(appConfig.titleColor));//导航栏标题颜色
            navLayout.setBackgroundColor(appConfig.navBarColor);//设置导航条背景色

            navTitle.setText(title);
            backButton = (ImageView) findViewById(R.id.ivBack);
            backButton.setImageResource(ResourceUtils.getDrawableId(AboutActivity.this, appConfig.backIcon));//返回按钮
            backButton.setVisibility(View.VISIBLE);//显示返回按钮
            // The activity is its own click listener, so a tap on the back icon reaches onClick
            // below.
            backButton.setOnClickListener(this);
        }
        // tv_code ends up showing only the inside_version_code string, because the second setText
        // replaces the first.
        TextView app_code = (TextView) findViewById(R.id.tv_code);
        String versionName = CommonUtils.getVersionName(context);
        String version = " V"+versionName+getResources().getString(R.string.inside_version_code);
        app_code.setText(version);
        app_code.setText(getResources().getString(R.string.inside_version_code));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
