/*
 * Turns a platform WebView download request into a "download_file" event on the default EventBus.
 * Nothing is posted when AppConfig has downloads disabled (a toast is shown instead) or when the
 * URL is empty. The user agent, content disposition, MIME type and length are ignored.
 */
package com.telvolio.webapp.browser.download;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LocalDownloadListener implements DownloadListener {
    private Context context;

    public LocalDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        if (!AppConfig.getInstance(context).downloadEnabled) {
            CommonUtils.showToast(context, "没有开启此功能!");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        EventBusMessage message = EventBusMessage.Factory.factory("download_file");
        Map map = new HashMap<>();
        map.put("data", "[\"" + url + "\"]");
        map.put("callback", "");
        map.put("type", "1");
        message.setMapData(map);
        EventBus.getDefault().post(message);
    }
}
