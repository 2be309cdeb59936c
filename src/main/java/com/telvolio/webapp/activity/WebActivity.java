/*
 * Shows one web page in its own screen. initView sets the layout, wires the back button to finish,
 * and puts the titleText extra in the title bar. It then loads the url extra with JavaScript and
 * DOM storage enabled.
 */
package com.telvolio.webapp.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telvolio.kfxzluu.R;

/**
 * 单独的网页窗口：返回按钮、标题（extra titleText），显示 extra url
 */
public class WebActivity extends BaseActivity {

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_web);
        findViewById(R.id.ivBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("titleText"));

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 页面内的链接在本窗口打开
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // With no url extra the WebView stays blank instead of being asked to load a null address.
        if (url != null) {
            webView.loadUrl(url);
        }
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
