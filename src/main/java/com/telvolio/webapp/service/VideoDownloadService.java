/*
 * Downloads a video on an IntentService worker and records where it was saved. start() packs the
 * URL and a directory into an intent with the download action; onHandleIntent unpacks it and runs
 * the download on a second thread, waiting until it ends. On success the saved path goes into
 * preferences; on any exception the ad preferences are cleared.
 */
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
 * 下载启动页广告视频到 Constants.advDir/adv_video.mp4, 路径存入 advName
 */
public class VideoDownloadService extends IntentService {
    private static final String ACTION_DOWNLOAD_VIDEO = "com.telvolio.webapp.service.action.DOWNLOAD_VIDEO";

    private static final String EXTRA_DIR_PATH = "com.telvolio.webapp.service.extra.DIR_PATH";
    public VideoDownloadService() {
        super("VideoDownloadService");
    }

    /**
     * Starting again while a download runs queues the new intent; IntentService handles intents
     * one at a time.
     */
    public static void start(Context context, String url, String dirPath) {
        Intent intent = new Intent(context, VideoDownloadService.class);
        intent.setAction(ACTION_DOWNLOAD_VIDEO);
        intent.putExtra("url", url);
        intent.putExtra(EXTRA_DIR_PATH, dirPath);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_VIDEO.equals(action)) {
                final String url = intent.getStringExtra("url");
                final String dirPath = intent.getStringExtra(EXTRA_DIR_PATH);
                downloadInBackground(url, dirPath);
            }
        }
    }

    private void downloadInBackground(final String url, String dirPath) {
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadVideo(url);
            }
        });
        downloadThread.start();
        // The intent service waits for the download, so it does not finish before the file is saved.
        try {
            downloadThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void downloadVideo(String urlPath) {
        // The same file name is used every time, so each download overwrites the previous video.
        File videoFile = new File(Constants.advDir + File.separator, "adv_video.mp4");

        FileOutputStream fos = null;
        InputStream is = null;

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlPath).openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                fos = new FileOutputStream(videoFile);
                // Reads in chunks of 1024 × 1020 = 1,044,480 bytes and flushes after each write.
                byte[] bs = new byte[1024 * 1020];
                int len;
                while ((len = is.read(bs)) != -1) {
                    fos.write(bs, 0, len);
                    fos.flush();
                }
                fos.close();
                is.close();
                conn.disconnect();
                // The path is stored only after the whole body is written and the streams are
                // closed; a non-200 status leaves the preferences untouched.
                PreferenceUtils.put(VideoDownloadService.this, "advName", videoFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one partway through writing, clears both ad entries so no
            // stored path points at an incomplete file.
            PreferenceUtils.remove(VideoDownloadService.this, "advName");
            PreferenceUtils.remove(VideoDownloadService.this, "advObject");
        } finally {
            try {
                // Closes whatever an exception left open; on success these repeat the closes
                // above.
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
