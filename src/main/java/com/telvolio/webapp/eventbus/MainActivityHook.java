/*
 * Handles app-wide EventBus messages for MainActivity: file downloads, download results,
 * vibration, screenshot watching and cache clearing. onCreateActivity must run before any message
 * arrives, since every handler uses the stored activity. A download may have to wait for storage
 * permission: downloadFile parks the service intent in pendingDownload, and
 * onActivityResutlForPermission starts it once permission is granted. A later "js_download"
 * message reports each result to the page through the callback name that downloadFile saved.
 */
package com.telvolio.webapp.eventbus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.service.DownloadFileExcutorService;
import com.telvolio.webapp.utils.CameraHelper;
import com.telvolio.webapp.utils.ContentObserverUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * MainActivity 的全局消息：下载、震动、截屏监听、清缓存
 */
public class MainActivityHook {

    /**
     * Differs from the location request code in WebFragmentHook, so each hook claims only its own
     * permission result.
     */
    private static final int REQUEST_DOWNLOAD_STORAGE = 10141;

    private MainActivity activity;
    private Intent pendingDownload;   // 等待存储权限的下载
    private String downloadCallback;  // js_download 回调

    public void onCreateActivity(MainActivity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    public void onDestory() {
        EventBus.getDefault().unregister(this);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // 本钩子不发起 startActivityForResult
        return false;
    }

    public boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_DOWNLOAD_STORAGE) {
            return false;
        }
        // On denial the pending download is dropped rather than retried; it is cleared either way
        // below.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingDownload != null) {
            activity.startService(pendingDownload);
        }
        pendingDownload = null;
        // Returns true for this request code even when permission is denied, marking the result as
        // handled here.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("clearCache".equals(event)) {
            CameraHelper.clearCache(activity, activity.getWebFragment().getBrowser(), 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventBusMessage message) {
        // String.valueOf turns a null event into "null", so the switch never throws and simply
        // matches nothing.
        switch (String.valueOf(message.event)) {
            case "download_file":
            case "download_file_path":
                downloadFile(message.getMapData());
                break;
            case "js_download":
                postDownloadResult(message.arg, (String) message.getObject());
                break;
            case "vibrator":
                vibrate();
                break;
            case "screenshort":
                listenScreenshot((String) message.getObject());
                break;
        }
    }

    /**
     * data 为 url 的 JSON 数组，type "1" 存应用目录，"2" 存到 path
     */
    private void downloadFile(Map<String, Object> map) {
        // The "data" entry is a JSON array string, so ["a","b"] gives two urls; "type" must parse
        // as an integer, or parseInt throws.
        String[] urls = new Gson().fromJson((String) map.get("data"), String[].class);
        // Each download replaces the stored callback, so results go to whichever page asked most
        // recently.
        downloadCallback = (String) map.get("callback");
        Intent intent = new Intent(activity, DownloadFileExcutorService.class);
        intent.putExtra("type", Integer.parseInt((String) map.get("type")));
        intent.putStringArrayListExtra("urls", new ArrayList<String>(Arrays.asList(urls)));
        intent.putExtra("path", (String) map.get("path"));
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            activity.startService(intent);
        } else {
            pendingDownload = intent;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_DOWNLOAD_STORAGE);
        }
    }

    /**
     * 下载结果回调页面：callback(1 成功 / 0 失败, url)
     */
    private void postDownloadResult(int result, String url) {
        // Without a callback name nothing is posted; a result of 1 is sent as the string "1".
        if (TextUtils.isEmpty(downloadCallback)) {
            return;
        }
        activity.getWebFragment().postJS(JavaScriptUtils.geneciCallbackFunction(downloadCallback, String.valueOf(result), url));
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 500 milliseconds.
        vibrator.vibrate(500);
    }

    /**
     * 截屏监听：新截屏的路径回调给页面
     */
    private void listenScreenshot(String callback) {
        // Repeated calls only replace the shared callback; the observer is registered once and
        // kept on the activity.
        ContentObserverUtils.screenshotCallback = callback;
        activity.startScreenshort = true;
        if (activity.contentObserver == null) {
            activity.contentObserver = ContentObserverUtils.register(activity);
        }
    }
}
