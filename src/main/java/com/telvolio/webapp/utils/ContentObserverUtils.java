/*
 * Watches the external image store and forwards the path of a freshly taken screenshot to the web
 * page as a JavaScript callback. register attaches an observer that runs on the main looper. On
 * each change it queries the newest image and forwards the path only when four conditions hold:
 * the path looks like a screenshot, it was added within 10 seconds, it differs from the last one
 * sent, and the page has set a callback name. screenshotCallback and lastPath are static, so every
 * registered observer shares them. unregister needs the observer that register returned.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;

/**
 * 截屏监听：相册新增的截屏图片路径回调给页面
 */
public class ContentObserverUtils {

    /**
     * 页面的截屏回调函数名
     */
    public static String screenshotCallback;

    /**
     * Several change notifications can arrive for one image; comparing against the last path sent
     * drops the repeats.
     */
    private static String lastPath;

    public static ContentObserver register(final Activity activity) {
        // The handler on the main looper makes onChange run on the main thread, where the page
        // call is posted.
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                String path = latestScreenshot(activity.getContentResolver());
                // lastPath is not updated when no callback is set, so that image is still sent if
                // a later change arrives after the page sets a callback.
                if (path == null || path.equals(lastPath) || TextUtils.isEmpty(screenshotCallback)) {
                    return;
                }
                lastPath = path;
                ((MainActivity) activity).getWebFragment().postJS(
                        JavaScriptUtils.geneciCallbackFunction(screenshotCallback, path));
            }
        };
        // true also delivers changes to descendant Uris, such as individual image rows, not only
        // to the collection Uri.
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        return observer;
    }

    public static void unregister(ContentResolver resolver, ContentObserver observer) {
        resolver.unregisterContentObserver(observer);
    }

    /**
     * 最新一张图片是 10 秒内加入的截屏时返回路径
     */
    private static String latestScreenshot(ContentResolver resolver) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Sorted by DATE_ADDED descending, so the first row is the newest image.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            // DATE_ADDED is in seconds, hence the division; e.g. added 1000 and now 1008 gives 8,
            // which passes, while now 1011 fails; abs also accepts a time slightly in the future.
            // The name test is case-insensitive.
            if (path != null && path.toLowerCase().contains("screenshot")
                    && Math.abs(System.currentTimeMillis() / 1000 - added) <= 10) {
                return path;
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
