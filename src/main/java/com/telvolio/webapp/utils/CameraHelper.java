/*
 * Static helpers that hand page requests to components: sharing, screen capture, payment,
 * third-party login, QR scanning, cache clearing and push tags. Several of them move their work
 * onto the main thread with post or runOnUiThread, and the blocking payment call runs on a new
 * thread. Results never come back as return values. They arrive later through a local broadcast,
 * an activity result or listener calls on the context, so several methods require the context to
 * be an Activity.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.momo.zxing.CaptureActivity;
import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.manager.AppStarter;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * 分享、支付、登录、扫一扫、截图、清缓存、推送标签：交给各组件
 */
public class CameraHelper {

    /**
     * 分享结果回调的 js 函数名(WebFragment 收到分享结果时调用)
     */
    public static String shareCallback;

    /**
     * 选择平台后分享；type 0 网页，1 图片
     */
    public static void share(final Context context, final ShareItem item, final int type) {
        // choosePlatform lists SHARE_MEDIA.values() in enum order, so the clicked index maps
        // straight back to the same constant. If the two orders ever differed, the share would go
        // to the wrong platform.
        choosePlatform(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppStarter.getInstance(context).share(SHARE_MEDIA.values()[which], item.title, item.content,
                        item.targetUrl, item.imageurl, type, item.callbackMethod);
            }
        });
    }

    private static void choosePlatform(Context context, DialogInterface.OnClickListener listener) {
        SHARE_MEDIA[] medias = SHARE_MEDIA.values();
        String[] names = new String[medias.length];
        for (int i = 0; i < medias.length; i++) {
            names[i] = medias[i].toString();
        }
        new AlertDialog.Builder(context).setTitle(R.string.share_tip).setItems(names, listener).show();
    }

    /**
     * 截取当前网页画面，存为图片后选择平台分享(callers pass flag 0)
     */
    public static void capture(final Context context, ViewGroup browser, int flag) {
        // A view that is not laid out yet has zero size, and Bitmap.createBitmap rejects a zero
        // width or height, so nothing is captured in that case.
        if (browser.getWidth() == 0 || browser.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(browser.getWidth(), browser.getHeight(), Bitmap.Config.ARGB_8888);
        browser.draw(new Canvas(bitmap));
        // A timestamped name gives each capture its own file in the external cache.
        final File file = new File(context.getExternalCacheDir(), "capture_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            // By this point the pixels are in the file or the write has failed, so the bitmap is
            // released in both cases; the share needs only the file path.
            bitmap.recycle();
        }
        choosePlatform(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Type 1 shares an image: the saved path fills the image slot, with a blank title,
                // empty content, no target url and an empty callback name.
                AppStarter.getInstance(context).share(SHARE_MEDIA.values()[which], " ", "", null,
                        file.getAbsolutePath(), 1, "");
            }
        });
    }

    /**
     * 支付：结果以 MainActivity.PAY_ACTION 广播(code)回到 jsCallbackMethod
     */
    public static void pay(final Context context, ViewGroup webview, final PayModel payModel) {
        // Stored in a static field before either branch, so the callback name is in place
        // whichever payment path reports the result.
        MainActivity.jsCallbackMethod = payModel.getCallbackMethod();
        if ("WEIXIN".equals(payModel.getPaytype())) {
            // post moves the order onto the main thread that owns the view.
            webview.post(new Runnable() {
                @Override
                public void run() {
                    WechatComponent.factory(context, context.getString(R.string.WX_APP_ID),
                            context.getString(R.string.WX_AppSecret)).payOrder(payModel.getData());
                }
            });
            return;
        }
        // 支付宝：payV2 会阻塞，放到子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Needs an Activity context; of the returned map, only the resultStatus entry is
                // passed on.
                Map<String, String> result = new PayTask((Activity) context).payV2(payModel.getData(), true);
                Intent intent = new Intent(MainActivity.PAY_ACTION);
                intent.putExtra("code", result.get("resultStatus"));
                // LocalBroadcastManager delivers only to receivers registered inside this app's
                // process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }).start();
    }

    /**
     * 第三方登录：结果回到 MainActivity 的 loginSuccess / loginError
     */
    public static void login(Context context, ViewGroup webview, LoginItem item) {
        // Matching ignores case, so "weixin" and "Weixin" both take the first branch; platform
        // must not be null.
        switch (item.platform.toUpperCase()) {
            case "WEIXIN":
                WechatComponent.factory(context, context.getString(R.string.WX_APP_ID),
                        context.getString(R.string.WX_AppSecret)).login(item.forwardurl, item.callbackMethod);
                break;
            case "QQ":
                TencentComponent.login((Activity) context, item.forwardurl, item.callbackMethod);
                break;
            case "SINA":
                WeiboComponent.login((Activity) context, context.getString(R.string.SINA_APP_KEY),
                        item.forwardurl, item.callbackMethod);
                break;
            // An unknown platform fails at once through the context, which must therefore
            // implement LoginListener; no component is started.
            default:
                ((LoginListener) context).loginError("不支持的登录平台");
                break;
        }
    }

    /**
     * 扫一扫：有相机权限时打开扫码界面，否则先申请(110，拒绝过则去设置 1100)，授权后 MainActivity 调 openCamera
     */
    public static void scanQrCode(Context context, final String callback) {
        final Activity activity = (Activity) context;
        // Saved on AppConfig before the permission check, because when permission is missing
        // openCamera runs later, after this method has returned.
        AppConfig.getInstance(context).cameraCallback = callback;
        // js 调用时不在主线程
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A false result leaves scanning to the permission flow, and nothing opens here.
                if (PermissionUtils.check(activity, new String[]{Manifest.permission.CAMERA}, true, "相机", 110, 1100)) {
                    openCamera(activity, callback);
                }
            }
        });
    }

    /**
     * 打开扫码界面，结果(data、callback)回到 MainActivity 请求码 1000
     */
    public static void openCamera(Activity activity, String callback) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("callback", callback);
        // The "callback" extra travels with the scan screen; keep its key and the request code in
        // step with whatever reads the result.
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * 清缓存：type 0 网页缓存，1 另清 cookie 和网页存储
     */
    public static void clearCache(final Context context, final ViewGroup webview, final int type) {
        // WebView methods must run on the view's own thread, so all the clearing happens inside
        // post.
        webview.post(new Runnable() {
            @Override
            public void run() {
                // Any browser that is not an X5Browser is cast to LocalBrowser, so the view passed
                // in must be one of the two.
                if (webview instanceof X5Browser) {
                    ((X5Browser) webview).clearCache(true);
                    // Type 1 also removes cookies and web storage; any other type clears only the
                    // page cache and the cache folder.
                    if (type == 1) {
                        com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
                        com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData();
                    }
                    X5Browser.clearCacheFolder(context, 0);
                } else {
                    ((LocalBrowser) webview).clearCache(true);
                    if (type == 1) {
                        android.webkit.CookieManager.getInstance().removeAllCookies(null);
                        android.webkit.WebStorage.getInstance().deleteAllData();
                    }
                    LocalBrowser.clearCacheFolder(context, 0);
                }
            }
        });
    }

    /**
     * 推送标签：结果由推送组件回到页面
     */
    public static void pushTag(final Context context, ViewGroup webview, final TagPushModel model) {
        // Posted to the view's main thread, then the tag and callback name go to the push
        // component.
        webview.post(new Runnable() {
            @Override
            public void run() {
                PushComponent.setTags(context, model.getTag(), model.getCallbackMethod());
            }
        });
    }
}
