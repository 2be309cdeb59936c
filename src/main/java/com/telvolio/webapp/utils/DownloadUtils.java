/*
 * Downloads files over HttpURLConnection on new background threads and reports to DownloadCallback
 * on the main thread. download and downloadFile each start one thread through start, while
 * downloadFiles fetches a list one after another on a single thread. Every path goes through save,
 * which writes the response body to a file and returns its absolute path, or null. download
 * reports only successes, downloadFile also reports failure as a null path, and downloadFiles
 * reports each success and then the final list.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台线程 HTTP 下载，结果在主线程回调
 */
public class DownloadUtils {

    /**
     * Both methods are invoked through MainThreadHandler, so they run on the main thread.
     */
    public interface DownloadCallback {
        /**
         * 一个文件下载完成(downloadFile 失败时 path 为 null)
         */
        void getDownPath(String path);

        /**
         * 多个文件下载结束，列出下载成功的文件
         */
        void onDownPath(List<String> filesPath);
    }

    /**
     * 下载图片到外部存储的 包名 目录
     */
    public static void download(Context context, String url, DownloadCallback callback) {
        // The target directory is the external storage root plus the app's package name.
        String dir = Environment.getExternalStorageDirectory().getPath() + File.separator + context.getPackageName();
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            // Used when the URL has no last path segment, e.g. a URL that ends at the host.
            name = System.currentTimeMillis() + ".png";
        }
        // With reportFailure false, a failed image download produces no callback at all.
        start(url, new File(dir, name), callback, false);
    }

    /**
     * 下载一个文件到 dir/fileName
     */
    public static void downloadFile(String url, String dir, String fileName, DownloadCallback callback) {
        // With reportFailure true, a failure reaches the callback as a null path.
        start(url, new File(dir, fileName), callback, true);
    }

    /**
     * reportFailure 为 false 时只在成功后回调
     */
    private static void start(final String url, final File file, final DownloadCallback callback, final boolean reportFailure) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking network call stays on this worker thread.
                final String path = save(url, file);
                if (path == null && !reportFailure) {
                    return;
                }
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getDownPath(path);
                    }
                });
            }
        }).start();
    }

    /**
     * 依次下载多个文件到 dir，文件名取自链接
     */
    public static void downloadFiles(final String[] urls, final String dir, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = new ArrayList<>();
                for (int i = 0; i < urls.length; i++) {
                    String name = Uri.parse(urls[i]).getLastPathSegment();
                    // The index prefix keeps names unique: two URLs ending in a.png become 0_a.png
                    // and 1_a.png, and a URL without a segment becomes, e.g., 2_file.
                    final String path = save(urls[i], new File(dir, i + "_" + (TextUtils.isEmpty(name) ? "file" : name)));
                    // Failed files are skipped silently: they get no per-file callback and are
                    // left out of the final list.
                    if (path == null) {
                        continue;
                    }
                    paths.add(path);
                    MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.getDownPath(path);
                        }
                    });
                }
                // Posted after every per-file callback on the same handler queue, so onDownPath
                // runs last; the list can be empty.
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownPath(paths);
                    }
                });
            }
        }).start();
    }

    /**
     * 下载到文件，成功返回路径，失败返回 null
     */
    private static String save(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect and read timeouts are each 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 returns null before a file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Creates the target directory before the output stream opens the file.
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies the body in 8 KB chunks until read returns -1.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Deletes whatever was partly written so a failed download leaves no truncated file
            // behind.
            file.delete();
            return null;
        } finally {
            // Disconnects on success, on a non-200 status and on an exception alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
