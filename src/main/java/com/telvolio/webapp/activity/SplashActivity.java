/*
 * Does the launch work and then leaves at once. It starts the filter-rule update service with the
 * stored rule version, and starts the ad video download when a video address is configured. Then
 * it opens MainActivity and finishes.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.config.Constants;
import com.telvolio.webapp.service.UpdateFilterIpService;
import com.telvolio.webapp.service.VideoDownloadService;
import com.telvolio.webapp.utils.PreferenceUtils;

/**
 * 启动页：更新广告过滤规则、下载启动广告视频，然后进入主界面
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 过滤规则版本号，首次为 "0"
        Intent filterIntent = new Intent(this, UpdateFilterIpService.class);
        // String.valueOf makes the extra a String whatever type the stored preference comes back
        // as.
        filterIntent.putExtra("vno", String.valueOf(PreferenceUtils.get(this, "filter_vno", "0")));
        startService(filterIntent);

        // 配置了启动广告视频时下载
        String videoUrl = AppConfig.getInstance(this).ad;
        if (!TextUtils.isEmpty(videoUrl)) {
            VideoDownloadService.start(this, videoUrl, Constants.advDir);
        }

        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen from the back stack, so back from MainActivity does not
        // return here.
        finish();
    }
}
