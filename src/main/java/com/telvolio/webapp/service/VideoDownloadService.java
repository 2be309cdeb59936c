package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.telvolio.webapp.config.Constants;
import com.telvolio.webapp.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class VideoDownloadService extends IntentService {
    private static final String ACTION_FOO = "com.telvolio.webapp.service.action.FOO";

    private static final String EXTRA_PARAM2 = "com.telvolio.webapp.service.extra.PARAM2";
    public VideoDownloadService() {
        super("VideoDownloadService");
    }

    /**
     * Starts this service to perform action Foo with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void start2(Context context, String param1, String param2) {
        Intent intent = new Intent(context, VideoDownloadService.class);
        intent.setAction(ACTION_FOO);
        intent.putExtra("url", param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FOO.equals(action)) {
                final String param1 = intent.getStringExtra("url");
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                downloadInBackground(param1, param2);
            }
        }
    }

    private void downloadInBackground(final String url, String dirPath) {
        Thread runnable = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadVideo(url);
            }
        });
        runnable.start();
        // The intent service waits for the download, so it does not finish before the file is saved.
        try {
            runnable.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void downloadVideo(String urlPath) {
        File videoFile = new File(Constants.advDir + File.separator, "adv_video.mp4");

        FileOutputStream fos = null;
        InputStream is = null;

        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code == 200) {
                is = conn.getInputStream();
                fos = new FileOutputStream(videoFile);
                byte[] bs = new byte[1024 * 1020];
                int len;
                while ((len = is.read(bs)) != -1) {
                    fos.write(bs, 0, len);
                    fos.flush();
                }
                fos.close();
                is.close();
                conn.disconnect();
                PreferenceUtils.put(VideoDownloadService.this, "advName", videoFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            PreferenceUtils.remove(VideoDownloadService.this, "advName");
            PreferenceUtils.remove(VideoDownloadService.this, "advObject");
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
