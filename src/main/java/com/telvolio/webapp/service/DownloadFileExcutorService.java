/*
 * Runs file downloads requested through start intents on one background thread, shows their
 * progress in a notification and reports each result as a "js_download" event. onStartCommand
 * picks the target directory from the intent's type, and submitTask queues one DownloadTask per
 * URL on the executor, replacing the executor when an earlier batch has shut it down. Each task
 * streams the response to disk and sends messages to progressHandler, which turns them into
 * notification updates away from the download thread. activeTasks counts submitted tasks that have
 * not finished, and the last task to finish shuts the executor down while holding the same lock as
 * submitTask.
 */
package com.telvolio.webapp.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.NotificationHelper;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class DownloadFileExcutorService extends Service {
    /**
     * Taken from uptime when the service object is built and reused as the request code of every
     * notification PendingIntent, so with FLAG_UPDATE_CURRENT later downloads update the same
     * pending intent instead of adding new ones.
     */
    private int requestCode = (int) SystemClock.uptimeMillis();
    /**
     * Incremented before each submit, so the first task gets id 1; it is still 0 when handed to
     * NotificationHelper in onCreate.
     */
    private int taskCounter;
    private NotificationHelper notifier;

    private ExecutorService executor;
    int notificationIcon;
    /**
     * Raised once per URL after its task is submitted and lowered in each task's finally block; at
     * zero or below the executor is shut down.
     */
    AtomicInteger activeTasks = new AtomicInteger();

    @Override
    public void onCreate() {
        super.onCreate();
        // Looks the icon up by resource name; a result of 0 or less means no match, and the
        // launcher icon is used instead.
        int iconId = ResourceUtils.getResourceId(this, "jpush_notification_icon");
        if(iconId >0){
            notificationIcon = iconId;
        }else{
            notificationIcon = R.mipmap.ic_launcher;
        }
        notifier = new NotificationHelper(this, taskCounter);
        // A single thread means downloads run one after another in submission order.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so callers must start the service with extras instead.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects an int "type": 1 saves each URL in a folder named after the package in external
        // storage, 2 saves them under the relative "path" extra; any other type starts nothing.
        Bundle bundle = intent.getExtras();
        int type = bundle.getInt("type");
        ArrayList<String> urls;
        switch (type) {
            case 1:
                urls = bundle.getStringArrayList("urls");
                for (String url : urls) {
                    downloadToAppDir(url);
                    activeTasks.addAndGet(1);
                }
                break;
            case 2:
                urls = bundle.getStringArrayList("urls");
                String path = bundle.getString("path");

                String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + path;
                // Rejects a path that leaves external storage once resolved, such as "../x"; each
                // URL is then reported as failed and nothing is downloaded.
                if (!isInsideDir(Environment.getExternalStorageDirectory(), new File(storagePath))) {
                    for (String url : urls) {
                        postJsDownloadEvent(0, url);
                    }
                    break;
                }
                for (String url : urls) {
                    downloadTo(url, storagePath);
                    activeTasks.addAndGet(1);
                }
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts the running download and drops any queued ones.
        executor.shutdownNow();
    }

    class DownloadTask implements Runnable {
        String url;
        String dirPath;
        String fileName;
        int taskId;

        public DownloadTask(String url, String dirPath, String fileName, int taskId) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
            this.taskId = taskId;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                // Allows 10 s to connect and 5 s between reads; a timeout lands in the IOException
                // branch.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(5000);
                // Any status other than 200 is reported as failure without a notification.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    int size = conn.getContentLength();
                    File fileDir = new File(dirPath);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    File file = new File(fileDir, fileName);
                    fos = new FileOutputStream(file);
                    // The first message (arg1 0) opens the notification; obj carries the name and
                    // directory joined by a comma, which handleMessage splits, and arg2 stays 0 as
                    // the starting progress.
                    Message msg = progressHandler.obtainMessage();
                    msg.arg1 = 0;
                    msg.obj = "正在下载-" + fileName + "," + fileDir;
                    progressHandler.sendMessage(msg);
                    byte[] buf = new byte[1024 * 10];
                    int bytesRead;
                    int readTotal = 0;
                    int lastProgress = 0;
                    while (true) {
                        if ((bytesRead = is.read(buf)) == -1) {
                            break;
                        }
                        fos.write(buf, 0, bytesRead);
                        readTotal += bytesRead;
                        // Percentage of the expected length, e.g. 51200 of 204800 bytes gives 25.
                        int progress = (int) ((((float) readTotal) / size) * 100);
                        // Sends an update only when the whole percent rises, so about one message
                        // per percent reaches the handler; obtainMessage(0, 1, progress) sets what
                        // 0, arg1 1 and arg2 to the percent.
                        if (progress > lastProgress || progress == 100) {
                            msg = progressHandler.obtainMessage(0, 1, progress);
                            progressHandler.sendMessage(msg);
                            lastProgress = progress;
                        }
                    }
                    fos.flush();
                    // Completion message (arg1 2) without text, so the handler shows its default
                    // label; it is sent only after the pause and the install call.
                    msg = progressHandler.obtainMessage();
                    msg.arg1 = 2;
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Files ending in .apk go to the installer before completion is shown and
                    // reported.
                    if (file.getAbsoluteFile().getAbsolutePath().endsWith(".apk")) {
                        CommonUtils.installApk(DownloadFileExcutorService.this, file);
                    }
                    //Make sure return to the ui thread
                    progressHandler.sendMessage(msg);
                    postJsDownloadEvent(1, url);
                } else {
                    postJsDownloadEvent(0, url);
                }
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
                postJsDownloadEvent(0, url);
            } catch (IOException e) {
                e.printStackTrace();
                // Every message this class sends has what 0, so this drops queued progress updates
                // and no late progress can follow the failure message.
                progressHandler.removeMessages(0);
                // Only a download that had its notification shown ends it, as failed
                if (fos != null) {
                    Message msg = progressHandler.obtainMessage();
                    msg.arg1 = 2;
                    msg.obj = "下载失败";
                    progressHandler.sendMessage(msg);
                }
                postJsDownloadEvent(0, url);
            } finally {
                // Closes the file, then the stream, then the connection; a close error is only
                // logged, and the counter below is still lowered.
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
                // Locks the service instance, the monitor submitTask also holds, so a new task
                // cannot slip between its shutdown check and execute while the executor is being
                // shut down here.
                synchronized (DownloadFileExcutorService.this) {
                    activeTasks.addAndGet(-1);
                    // Once no task is left the executor ends; the next submit creates a fresh one
                    if (activeTasks.get() <= 0) {
                        executor.shutdown();
                    }
                }
            }
        }
    }

    /**
     * Gives the task the next id and queues it, first replacing the executor if the last task of
     * an earlier batch shut it down.
     */
    private synchronized void submitTask(String url, String dirPath, String fileName) {
        taskCounter++;
        DownloadTask task = new DownloadTask(url, dirPath, fileName, taskCounter);
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    private void downloadTo(String url, String dirPath) {
        String name = url.substring(url.lastIndexOf("/"));
        submitTask(url, dirPath, name);
    }

    /**
     * Resolves both paths canonically, removing ".." and following links, then accepts the base
     * itself or anything under base plus a separator, so "/sdcard0" is not taken as inside
     * "/sdcard"; a path that cannot be resolved counts as outside.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadToAppDir(String url) {
        String name = url.substring(url.lastIndexOf("/"));
        // Same naming as downloadTo; the directory is external storage plus the package name.
        submitTask(url, Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getPackageName(), name);
    }

    /**
     * type 1 marks success and 0 failure; the URL is carried as the message object.
     */
    private void postJsDownloadEvent(int type, String url) {
        EventBusMessage message = new EventBusMessage();
        message.event = "js_download";
        message.arg = type;
        message.setObject(url);
        EventBus.getDefault().post(message);
    }

    /**
     * Built with the no-argument constructor while the service is created, so it is bound to that
     * thread's looper and handles messages there, off the download thread. arg1 selects the
     * action: 0 shows the notification, 1 updates progress, 2 shows completion or failure.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int progress;
            String text;
            switch (msg.arg1) {
                case 0:
                    progress = msg.arg2;
                    text = (String) msg.obj;
                    // Without file text there is nothing to show, so the message is ignored.
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    String fileName = text.split(",")[0];
                    String fileDir = text.split(",")[1];
                    final int nlen = 40;
                    // Names over 40 characters become their first 30 characters, five dots and the
                    // extension: a 45-character name ending in ".apk" shows as 30 + 5 + 4 = 39
                    // characters.
                    if (fileName.length() > nlen) {
                        int dot = fileName.lastIndexOf(".");
                        fileName = fileName.substring(0, 30) + "....." + (dot < 0 ? "" : fileName.substring(dot));
                    }
                    // Tapping the notification opens a content picker pointed at the download
                    // directory.
                    Uri uri = Uri.parse(fileDir);
                    Intent openIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    openIntent.setDataAndType(uri, "*/*");
                    openIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notifier.showNotification(contentIntent, notificationIcon, "您有一条新通知", fileName, "正在下载中", false, false, false, progress);
                    break;
                case 1:
                    progress = msg.arg2;
                    // Progress is out of 100, matching the percentages the task sends.
                    notifier.updateProgress(100, progress, false);
                    break;
                case 2:
                    // Text in obj, such as the failure label, replaces the default completion
                    // text.
                    notifier.showComplete(msg.obj == null ? "下载完成" : (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
