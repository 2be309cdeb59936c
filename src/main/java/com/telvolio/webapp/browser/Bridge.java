/*
 * Exposes native device, sharing, payment, map, permission and window features to page JavaScript
 * through @JavascriptInterface methods on one object bound to one activity and one web view. Most
 * methods first check a feature switch on the AppConfig singleton and validate their string
 * arguments. They then act directly, forward to the WebViewJavaScripteCallback or the activity's
 * listener interfaces, post an EventBus message for a subscriber, or park a callback name in a
 * static field of Constants, CameraHelper or MainActivity for a later result. Direct answers are
 * built as a "javascript:callback(...)" string and posted into the web view, cast to LocalBrowser
 * or X5Browser according to CommonUtils.isLocalBrowser. Because WebView calls bridge methods off
 * the UI thread, view and window work is posted through MainThreadHandler or the web view.
 */
package com.telvolio.webapp.browser;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jsyh.fingerpirnt.FingerprintChecker;
import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.listeners.ChangeBottomMenuListener;
import com.telvolio.webapp.browser.listeners.NetChangeListeners;
import com.telvolio.webapp.browser.listeners.PermissionListener;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.component.SportStepCommponent;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.config.Constants;
import com.telvolio.webapp.manager.AppManager;
import com.telvolio.webapp.manager.AppStarter;
import com.telvolio.webapp.modes.BottomMenuItemModel;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.PhoneInfoModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.utils.CameraHelper;
import com.telvolio.webapp.utils.CommonUtils;
import com.telvolio.webapp.utils.DownloadUtils;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.MainThreadHandler;
import com.telvolio.webapp.utils.NetBroadcastReceiver;
import com.telvolio.webapp.utils.NetworkUtils;
import com.telvolio.webapp.utils.NotificationUtils;
import com.telvolio.webapp.utils.PermissionDispatcher;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.tencent.smtt.sdk.TbsVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * State kept per instance is the Gson parser, the two listener references and the single network
 * receiver managed by openNetListen and closeNetListen; everything else lives in the AppConfig
 * singleton or static fields.
 */
public class Bridge {

    /**
     * The hosting activity, used as a Context and also cast to ChangeBottomMenuListener,
     * MainActivity, PermissionListener and NetChangeListeners by the methods that need those
     * roles, so it must implement each of them for the matching calls to work.
     */
    public Activity context;
    /**
     * Holds either a LocalBrowser or an X5Browser; methods cast it by the
     * CommonUtils.isLocalBrowser flag, so the real view type and that flag must agree or the cast
     * throws ClassCastException.
     */
    public ViewGroup webview;
    /**
     * Parses the share, login and bottom-menu JSON from the page and serializes the phone info and
     * contact strings sent back.
     */
    private Gson gson = new Gson();
    /**
     * Receives UI requests the bridge hands to its host, such as orientation, bar colors, titles,
     * drawer mode, fingerprint and step count.
     */
    private WebViewJavaScripteCallback jsCallback;
    private ChangeBottomMenuListener bottomMenuListener;


    /**
     * The cast to ChangeBottomMenuListener happens here, so an activity that does not implement it
     * fails at construction with ClassCastException rather than later inside setBottomMenu.
     */
    public Bridge(Activity context,ViewGroup webview,WebViewJavaScripteCallback jsCallback) {
        this.context = context;
        this.webview = webview;
        this.jsCallback = jsCallback;
        this.bottomMenuListener = (ChangeBottomMenuListener) context;
    }

    @JavascriptInterface
    public void getDescription(String des){
        // Despite the get prefix it returns nothing to the page; it stores the page-supplied
        // description in AppConfig.
        AppConfig.getInstance(context).setDescription(des);
    }

    @JavascriptInterface
    public void getCharset(String content){
        String charset = content;
        if (TextUtils.isEmpty(content)) {
            charset = "utf-8";
        }
        else if (content.contains("charset="))
        {
            // Keeps everything after the first "charset=", so any parameters following it in the
            // same string stay part of the stored value.
            charset = content.substring(content.indexOf("charset=")+"charset=".length());
        }
        AppConfig.getInstance(context).setCharset(charset);
    }

    @JavascriptInterface
    public void injectOk(){
        // Answers the injected script's readiness signal by invoking appFinishiLoad() in the page
        // through the generic callback builder with an empty argument.
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction("appFinishiLoad()", ""));
    }

    @JavascriptInterface
    public void share(String shareJson) {
        // Sharing is allowed when either the link-share or the image-share switch is on; only both
        // being off blocks it with the share_tip toast.
        if (!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).shareImageEnabled) {
            Toast.makeText(context, R.string.share_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Malformed JSON throws from Gson into the catch below; a null or empty string makes
            // fromJson return null, and the field access on the next line then throws into the
            // same catch, giving the same format toast.
            final ShareItem shareItem = gson.fromJson(shareJson, ShareItem.class);
            // Content and title are both required, checked in that order, so a payload missing
            // both reports only the missing content.
            if (TextUtils.isEmpty(shareItem.content))
            {
                CommonUtils.showToast(context, "分享内容不能为空！");
                return;
            }
            if (TextUtils.isEmpty(shareItem.title)) {
                CommonUtils.showToast(context, "分享标题不能为空！");
                return;
            }


            // The share itself runs in the posted Runnable, so the catch below covers only parsing
            // and validation, not failures that happen inside the share call.
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {

                    // With a platform name, each SHARE_MEDIA value's toString() is compared
                    // case-insensitively, so "weixin" matches a value printing as WEIXIN; a name
                    // matching no value shares nothing and gives no toast. Without a platform,
                    // CameraHelper.share handles the item.
                    if (!TextUtils.isEmpty(shareItem.platform)) {
                        for (SHARE_MEDIA share_media : SHARE_MEDIA.values()) {
                            if (share_media.toString().equalsIgnoreCase(shareItem.platform)) {
                                // Passes type 0 and the page's callbackMethod;
                                // shareImageByPlatform passes type 1 for an image-only share.
                                AppStarter.getInstance(context).share(share_media, shareItem.title, shareItem.content, shareItem.targetUrl, shareItem.imageurl, 0, shareItem.callbackMethod);
                                return;
                            }
                        }
                    }
                    else {
                        CameraHelper.share(context, shareItem, 0);
                    }
                }
            });
        } catch (Exception e) {
            CommonUtils.showToast(context, "分享数据格式错误！");
        }

    }

    @JavascriptInterface
    public void shareImage(String shareJson) {

        // Same switch rule as share: either link or image sharing being on is enough.
        if (!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).shareImageEnabled) {
            CommonUtils.showToast(context, context.getResources().getString(R.string.share_tip));
            return;
        }
        try {
             ShareItem shareItem = gson.fromJson(shareJson, ShareItem.class);
            if (shareItem.imageurl.equals("")|| shareItem.imageurl == null) {
                CommonUtils.showToast(context, "分享图片不能为空！");
                return;
            }
            // The parsed item is broadcast as an EventBus message with event "shareImage", so the
            // actual share happens in whichever subscriber handles that event and this method
            // returns before it runs.
            EventBusMessage message = new EventBusMessage();
            message.event = "shareImage";
            message.setObject(shareItem);

            EventBus.getDefault().post(message);

        } catch (Exception e) {
            CommonUtils.showToast(context, "分享数据格式错误！");
        }

    }


    @JavascriptInterface
    public void shareCutImage(String data) {
        // Same switch rule as share; the data string is not parsed or validated here at all.
        if (!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).shareImageEnabled) {
            CommonUtils.showToast(context, context.getResources().getString(R.string.share_tip));
            return;
        }

         EventBusMessage message = new EventBusMessage();

        // The raw data string travels unchanged under key "data" in the message map of a
        // "shareCutImage" event.
        Map<String, Object> maps = new HashMap<>();
        message.event = "shareCutImage";
        maps.put("data", data);

        message.setMapData(maps);

        EventBus.getDefault().post(message);
    }

    @JavascriptInterface
    public void shareMultiImage(String[] url, final String description) {

        // Requires the link-share switch specifically; unlike share and shareImage, the
        // image-share switch alone does not allow this call.
        if (!AppConfig.getInstance(context).shareEnabled) {
            CommonUtils.showToast(context, "请先开启分享功能!");
            return;
        }

        // A null or empty URL array returns silently, without a toast.
        if (url == null || url.length < 1) return;

        // Downloads every URL into Constants.downloadPath; getDownPath receives individual file
        // paths and only logs them, while onDownPath delivers the final path list that drives the
        // share.
        DownloadUtils.downloadFiles(url, Constants.downloadPath, new DownloadUtils.DownloadCallback() {
            @Override
            public void getDownPath(String path) {
                Logger.log(path);
            }

            @Override
            public void onDownPath(final List<String> filesPath) {

                // The download callback may arrive on a worker thread, so the toast and the share
                // are posted to the web view's UI thread.
                webview.post(new Runnable() {
                    @Override
                    public void run() {

                        // An empty list means no file was downloaded; a non-empty list goes to
                        // AppStarter.shareImages together with the page's description.
                        if (filesPath.isEmpty()) {
                            CommonUtils.showToast(context, "图片下载失败");
                        } else if (filesPath.size() < 1) {
                            CommonUtils.showToast(context, "可支持分享图片必须大于1");
                        } else {
                            AppStarter.shareImages(context, description, filesPath);
                        }
                    }
                });
            }

        });
    }

    @JavascriptInterface
    public void shareImageByPlatform(String shareWay, String url, final String callback) {
        // Same switch rule as share: either link or image sharing being on is enough.
        if (!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).shareImageEnabled) {
            Toast.makeText(context, R.string.share_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        // All three arguments are required; a missing one returns silently, so the page's callback
        // is not invoked.
        if (TextUtils.isEmpty(shareWay)|| TextUtils.isEmpty(url)|| TextUtils.isEmpty(callback)) {
            return;
        }
        // The image is saved under the fixed name shareImae.png in Constants.downloadPath and
        // reported through getDownPath; onDownPath is left empty for this single-file download.
        DownloadUtils.downloadFile( url, Constants.downloadPath, "shareImae.png", new DownloadUtils.DownloadCallback() {
            @Override
            public void getDownPath(final String path) {

                // Posted so the toast and the share start from MainThreadHandler rather than from
                // the download callback's thread.
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {

                        // An empty path means the download produced no file, so the user gets a
                        // toast and no share starts.
                        if (TextUtils.isEmpty(path)) {
                            CommonUtils.showToast(context, "图片地址有误，请重新尝试！");
                            return;
                        }

                        // shareWay is matched case-insensitively against each SHARE_MEDIA value's
                        // toString(); the loop stops at the first match, and no match shares
                        // nothing.
                        for (SHARE_MEDIA share_media : SHARE_MEDIA.values()) {
                            if (share_media.toString().equalsIgnoreCase(shareWay)) {
                                // Shares only the local image: the title is a single space,
                                // content empty, target URL null, type 1, and the page callback is
                                // passed through.
                                AppStarter.getInstance(context).share(share_media, " ", "", null, path, 1, callback);
                                break;
                            }
                        }
                    }
                });

            }

            @Override
            public void onDownPath(List<String> filesPath) {

            }

        });

    }

    @JavascriptInterface
    public void shareMusic(String shareWay, String musicName, String iconUrl, String audioUrl, String linkUrl, String tag, String callback) {

        // An empty shareWay returns before the switch check, so no toast is shown for it.
        if (TextUtils.isEmpty(shareWay))
            return;

        if (!AppConfig.getInstance(context).shareEnabled) {
            Toast.makeText(context, R.string.share_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        // The callback name goes into two static fields, Constants.callbackMethod and
        // CameraHelper.shareCallback; every share, video and token request writes one or both, so
        // the latest call's name replaces earlier ones.
        Constants.callbackMethod = callback;
        CameraHelper.shareCallback = callback;

        // Any shareWay containing "WEIXIN", such as "WEIXIN" or "WEIXIN_CIRCLE", is routed to
        // WechatComponent with the app id and secret from string resources, and the full shareWay
        // is passed on unchanged.
        if (shareWay.contains("WEIXIN")) {
            WechatComponent.factory(context,
                    context.getResources().getString(R.string.WX_APP_ID),
                    context.getResources().getString(R.string.WX_AppSecret))
                    .shareMusic(shareWay,musicName,iconUrl,audioUrl,linkUrl,tag);

        }

        switch (shareWay) {
            case "QQ":

                break;

            case "SINA":

                break;
            case "QZONE":

                break;
        }
    }


    @JavascriptInterface
    public void shareVideo(String shareWay, String musicName, String iconUrl, String audioUrl, String tag, String callback) {

        // An empty shareWay returns before the switch check, so no toast is shown for it.
        if (TextUtils.isEmpty(shareWay))
            return;

        if (!AppConfig.getInstance(context).shareEnabled) {
            Toast.makeText(context, R.string.share_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        // Same dual static callback storage as shareMusic, overwriting whatever an earlier share
        // stored.
        Constants.callbackMethod = callback;
        CameraHelper.shareCallback = callback;

        // Routes to WechatComponent.shareVideo when shareWay contains "WEIXIN"; this call takes no
        // separate link URL, unlike shareMusic.
        if (shareWay.contains("WEIXIN")) {
            WechatComponent.factory(context,
                    context.getResources().getString(R.string.WX_APP_ID),
                    context.getResources().getString(R.string.WX_AppSecret))
                    .shareVideo(shareWay,musicName,iconUrl,audioUrl,tag);

        }

        switch (shareWay) {
            case "QQ":

                break;

            case "SINA":

                break;
            case "QZONE":

                break;
        }
    }

    @JavascriptInterface
    public void pay(String data, String payType, String callback) {


        try {

            // Each missing or unknown argument stops the payment with its own toast before any
            // payment component is touched.
            if (TextUtils.isEmpty(data)) {
                CommonUtils.showToast(context, "订单数据不能为空!");
                return;
            }

            if (TextUtils.isEmpty(payType)) {
                CommonUtils.showToast(context, "请输入支付类型!");
                return;
            }

            // Only the exact uppercase strings "WEIXIN" and "ALIPAY" pass; "weixin" or "Alipay" is
            // rejected with the unknown-type toast.
            if (!("WEIXIN".equals(payType)) && !"ALIPAY".equals(payType)) {
                CommonUtils.showToast(context, "未识别的支付类型!");
                return;
            }

            // PayModel bundles the type, the raw order data and the callback; the order data is
            // not parsed here and goes unchanged to CameraHelper.pay.
            PayModel payModel = new PayModel(payType, data, callback);

            if (payModel.getPaytype().equals("")|| payModel.getPaytype() == null)
            {
                CommonUtils.showToast(context, "支付类型不能为空！");
                return;
            }
            // An empty callback name stops the payment here, so CameraHelper.pay always receives a
            // model with a callback.
            if (TextUtils.isEmpty(payModel.getCallbackMethod())) {
                CommonUtils.showToast(context, "支付完成之后回调方法不能为空！");
                return;
            }

             // Called directly on the bridge thread, without posting to MainThreadHandler as login
             // and share do.
             CameraHelper.pay(context, webview, payModel);


        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showToast(context, "支付数据格式错误！");
        }

    }

    @JavascriptInterface
    public void wxPay(String body, String description, String okText, String failText, String cancel, String callback) {
        // Needs the wxPayEnabled switch; the generic pay method above does not check any switch.
        if (!AppConfig.getInstance(context).wxPayEnabled) {
            Toast.makeText(context, "您未开启支付功能!", Toast.LENGTH_SHORT).show();
            return;
        }

        // All three merchant settings from AppConfig must be non-empty; the app id that builds
        // WechatComponent comes from string resources while the one passed to pay comes from
        // AppConfig, so the two are separate values.
        if (TextUtils.isEmpty(AppConfig.getInstance(context).wxPayAppId) ||
                TextUtils.isEmpty(AppConfig.getInstance(context).wxPayMchId) ||
                TextUtils.isEmpty(AppConfig.getInstance(context).wxPayKey)
                ) {
            Toast.makeText(context, "您的微信支付配置不完整!", Toast.LENGTH_SHORT).show();
            return;
        }


        WechatComponent mWXEntry = new WechatComponent(context,
                context.getResources().getString(R.string.WX_APP_ID),
                context.getResources().getString(R.string.WX_AppSecret));

        // The callback is kept in the static MainActivity.jsCallbackMethod, shared by every
        // caller, so only the most recent wxPay callback is remembered.
        MainActivity.jsCallbackMethod = callback;
        // failText is passed before okText and the cancel text goes last; all are Strings, so the
        // compiler cannot catch a reordering when this call is edited.
        mWXEntry.pay(AppConfig.getInstance(context).wxPayAppId,
                body,
                description,
                failText,
                okText,
                AppConfig.getInstance(context).wxPayMchId,
                AppConfig.getInstance(context).wxPayKey,
                cancel);
    }

    @JavascriptInterface
    public void login(String data) {

        try {

            // Malformed JSON throws into the catch below; null or empty input yields a null item
            // whose field access also lands there.
            LoginItem loginItems = gson.fromJson(data, LoginItem.class);

            if (TextUtils.isEmpty(loginItems.platform)) {
                CommonUtils.showToast(context, "登录平台不能为空！");
                return;
            }
            // At least one of forwardurl or callbackMethod must be present; a login with only a
            // forward URL, or only a callback, is accepted.
            if (TextUtils.isEmpty(loginItems.forwardurl) && TextUtils.isEmpty(loginItems.callbackMethod)) {

                CommonUtils.showToast(context, "登录成功后跳转地址与登录成功后回调的js函数不能同时为空！");
                return;
            }

            // The login itself runs in the posted Runnable, outside the try, so only parsing and
            // validation errors produce the format toast.
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CameraHelper.login(context, webview, loginItems);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showToast(context, "登录数据格式错误！");
        }

    }

    @JavascriptInterface
    public void qrcoder(String callback, String qrCallback) {

        if (!AppConfig.getInstance(context).qrScanEnabled) {
            CommonUtils.showToast(context, "您没有开通扫一扫功能哦!");
            return;
        }

        // qrScanType, qrCallbackMethod and qrResultCallback are shared static or singleton state,
        // so a second scan request replaces the first one's callbacks.
        Constants.qrScanType = 0;

        // An empty callback leaves the previous qrCallbackMethod in place rather than clearing it,
        // so an earlier page's handler can receive this scan.
        if (!TextUtils.isEmpty(callback)) {
            Constants.qrCallbackMethod = callback;
        }

        AppConfig.getInstance(context).qrResultCallback =qrCallback;//扫描结果回调js方法名
        // qrCallback is both stored in AppConfig and handed directly to scanQrCode.
        CameraHelper.scanQrCode(context, qrCallback);
    }

    @JavascriptInterface
    public void qrcoderWithCallback(String callback) {
        // Skips the qrScanEnabled check and passes a null result callback, leaving
        // AppConfig.qrResultCallback as an earlier call set it.
        Constants.qrScanType = 0;
        if (!TextUtils.isEmpty(callback)) {
            Constants.qrCallbackMethod = callback;
        }

        CameraHelper.scanQrCode(context,null);
    }



    @JavascriptInterface
    public void qrPhoto(String callback,String qrCallback) {

        if (!AppConfig.getInstance(context).qrScanEnabled) {
            CommonUtils.showToast(context, "您没有开通扫一扫功能哦!");
            return;
        }
        Constants.qrScanType = 0;

        if (!TextUtils.isEmpty(callback)) {
            Constants.qrCallbackMethod = callback;
        }

        AppConfig.getInstance(context).qrResultCallback =qrCallback;//扫描结果回调js方法名
        // Does not scan here; it only requests storage read and write permissions with request
        // code 10127 and the activity as PermissionListener, so any follow-up happens in that
        // listener's handling of the code.
        new PermissionDispatcher().request(context, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
                }, (PermissionListener) context, 10127);

    }

    @JavascriptInterface
    public void qrUrl(String callback,String data,String qrCallback) {

        if (!AppConfig.getInstance(context).qrScanEnabled) {
            CommonUtils.showToast(context, "您没有开通扫一扫功能哦!");
            return;
        }
        Constants.qrScanType = 0;

        if (!TextUtils.isEmpty(callback)) {
            Constants.qrCallbackMethod = callback;
        }

        AppConfig.getInstance(context).qrResultCallback =qrCallback;//扫描结果回调js方法名
        // Decodes a QR code from the page-supplied data through QRCodeComponent.image instead of
        // opening the camera.
        QRCodeComponent.image(context,data);//扫描二维码
    }

    @JavascriptInterface
    public void cleanCache() {
        // Mode 0 of CameraHelper.clearCache; cleanData uses mode 1 after also wiping all
        // preferences.
        CameraHelper.clearCache(context, webview, 0);
    }

    @JavascriptInterface
    public void cleanData() {
        // Preferences are cleared before the cache, so values stored through PreferenceUtils are
        // already gone when clearCache runs.
        PreferenceUtils.clearAll(context);
        CameraHelper.clearCache(context, webview, 1);
    }

    @JavascriptInterface
    public String getBuild() {
        // Returns synchronously to JavaScript, unlike most methods here that answer through a
        // callback; the value is the inside_version_code string resource, not the package version
        // code that getVersionCode reports.
        return context.getResources().getString(R.string.inside_version_code);
    }

    @JavascriptInterface
    public void setScreenOrientation(String screenOrientation) {
        if (!AppConfig.getInstance(context).screenOrientationEnabled) {
            CommonUtils.showToast(context, "您没有开通此功能哦");
            return;
        }

        // Only emptiness is checked; interpreting the orientation string is left to
        // onCreenOrientation.
        if (TextUtils.isEmpty(screenOrientation)) {
            return;
        }
        if (jsCallback != null) {
            jsCallback.onCreenOrientation(screenOrientation);
        }
    }

    @JavascriptInterface
    public void awakeOtherWebview(String keyValue) {

        if (!AppConfig.getInstance(context).awakeBrowserEnabled) {
            CommonUtils.showToast(context, "您没有开通此功能哦");
            return;
        }

        // keyValue is forwarded unchecked, even when empty, unlike most forwarders here.
        if (jsCallback != null) {
            jsCallback.onAwakeOtherBrowser(keyValue);
        }
    }

    @JavascriptInterface
    public void controllNavigateLayout(String state, String isLong) {

        // Both the navigator switch and its layout switch must be on; either off gives the toast.
        if (!AppConfig.getInstance(context).navigatorEnabled || !AppConfig.getInstance(context).navigatorLayoutEnabled) {
            CommonUtils.showToast(context, "您没有开通此功能哦");
            return;
        }
        if (jsCallback != null) {
            jsCallback.controlNavigatorLayout(state, isLong);
        }
    }

    @JavascriptInterface
    public void controlBottomTabLayout(String mode, String isLong) {
        // Both the bottom-tab switch and its layout switch must be on.
        if (!AppConfig.getInstance(context).bottomTabEnabled || !AppConfig.getInstance(context).bottomTabLayoutEnabled) {
            CommonUtils.showToast(context, "您没有开通此功能哦");
            return;
        }
        if (jsCallback != null) {
            // The first argument is the literal true on every call, so only mode and isLong vary
            // with the page's request.
            jsCallback.controlBottomTabLayout(true, mode, isLong);
        }
    }

    @JavascriptInterface
    public void controlLeftMenuLayout(String url) {
        // Both the left-menu switch and its layout switch must be on.
        if (!AppConfig.getInstance(context).leftMenuEnabled || !AppConfig.getInstance(context).leftMenuLayoutEnabled) {
            CommonUtils.showToast(context, "您没有开通此功能哦");
            return;
        }

        if (jsCallback != null) {
            jsCallback.controlLeftMenuLayout(url);
        }
    }

    @JavascriptInterface
    public void copyUrlToClipboard() {

        // getUrl is a WebView call that must run on the view's UI thread, so the read and the copy
        // are posted; the success toast below is shown at once, before the posted copy has run.
        if (CommonUtils.isLocalBrowser(context)) {

            webview.post(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.copyToClipboard(context, ((LocalBrowser) webview).getUrl());
                }
            });
        }
        else {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.copyToClipboard(context, ((X5Browser) webview).getUrl());
                }
            });
        }

        CommonUtils.showToast(context, "复制成功!");
    }


    @JavascriptInterface
    public void copyText(String text) {
        // Copies on the calling bridge thread with no feature switch, validation or toast.
        CommonUtils.copyToClipboard(context, text);
    }


    @JavascriptInterface
    public void getDeviceIdentifier(String callback) {

        // With the switch off, the page gets a toast and no callback.
        if (!AppConfig.getInstance(context).deviceIdentifierEnabled) {
            CommonUtils.showToast(context, "您没有开通此功能哦");
            return;
        }

        // Stored first because the permission branches below return without answering the page.
        AppConfig.getInstance(context).setPhoneStateCallback(callback);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // The preference key permisson_phone_state marks that permission was asked before; it
            // is empty on the first request.
            String asked = (String) PreferenceUtils.get(context, "permisson_phone_state", "");
            // Asked before and no rationale to show, the usual state after the user picked "don't
            // ask again", so a dialog offers the app's settings screen, started with request code
            // 1400, instead of a system prompt that would not appear.
            if (!TextUtils.isEmpty(asked) && !ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_PHONE_STATE)) {
                new AlertDialog.Builder(context).setMessage("需要您开启电话权限!").setNegativeButton("取消", null)
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                ((MainActivity)context).startActivityForResult(intent,1400);
                            }
                        }).create().show();
            }

            else {
                // First request: the marker is set to "1" so a later refusal can be told apart
                // from never having asked, then the system dialog is shown with request code 140.
                if (TextUtils.isEmpty(asked))
                {
                    PreferenceUtils.put(context, "permisson_phone_state", "1");
                }

                ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 140);
            }
        }
        else {

            // With permission already granted, the identifier goes straight back through the
            // callback.
            String js = JavaScriptUtils.geneciCallbackFunction(callback, CommonUtils.getDeviceId(context));
            JavaScriptUtils.postJsInWebView(context, webview, js);
        }

    }

    @JavascriptInterface
    public void registerPushTag(String tag, String callback) {
        // Requires both the push switch and the push-tag switch.
        if (!(AppConfig.getInstance(context).pushTagEnabled && AppConfig.getInstance(context).pushEnabled)) {
            CommonUtils.showToast(context, "您没有开通此功能！");
            return;
        }

        // Returns silently only when both tag and callback are empty; one missing is caught by the
        // checks below with a toast.
        if (TextUtils.isEmpty(tag)&& TextUtils.isEmpty(callback))
            return;

        // Splits on commas without trimming, so "a, b" yields "a" and " b"; an empty tag gives an
        // empty array, which the size check below rejects with a toast.
        String[] tags = TextUtils.isEmpty(tag) ? new String[0] : tag.split(",");
        if (tags.length < 0) {
            return;
        }
        TagPushModel tagPushModel;
        try {
            ArrayList<String> list = new ArrayList<>();
            for (String s : tags) {
                list.add(s);
            }
            // Any exception while building the model or pushing the tag ends in the data-format
            // toast.
            tagPushModel = new TagPushModel(list, callback);
            if (tagPushModel.getTag() == null || tagPushModel.getTag().size() == 0) {
                CommonUtils.showToast(context, "至少添加一个Tag");
                return;
            }

            if (TextUtils.isEmpty(tagPushModel.getCallbackMethod())) {
                CommonUtils.showToast(context, "请添加回调方法");
                return;
            }

            // Called directly on the bridge thread; the model carries the callback for the tag
            // result.
            CameraHelper.pushTag(context, webview, tagPushModel);
        } catch (Exception e) {
            CommonUtils.showToast(context, "数据格式错误");
        }


    }

    @JavascriptInterface
    public void getLocation(int interval, String callback) {

        // Returns silently when GPS is off, so the page gets no callback.
        if (!AppConfig.getInstance(context).gpsEnabled) {
            return;
        }
        EventBusMessage message = null;
        // A non-negative interval starts location updates with that interval, e.g. 5000 posts
        // get_location with 5000, while any negative value, e.g. -1, posts get_location_cancel;
        // the callback rides along as the message object.
        if (interval >= 0) {
            message = EventBusMessage.Factory.factory("get_location", interval);
        } else if (interval < 0) {
            message = EventBusMessage.Factory.factory("get_location_cancel");
        }
        if (message != null) {
            message.setObject(callback);

            EventBus.getDefault().post(message);
        }
    }

    @JavascriptInterface
    public void readImageUrl(String url) {
        // Appends to the shared AppConfig.imageUrls list without de-duplication, so the same URL
        // reported twice appears twice.
        AppConfig.getInstance(context).imageUrls.add(url);
    }


    @JavascriptInterface
    public void openImage(String imgUrl) {

        // imgUrl is not used; the URL comes from the web view's last hit-test result, which is
        // read in the posted Runnable because WebView calls belong on its UI thread.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {

                String url = null;

                if (CommonUtils.isLocalBrowser(context)) {
                    // Only an IMAGE_TYPE hit yields a URL, so a tap on an image inside a link,
                    // which reports a different hit type, produces no callback.
                    if (((LocalBrowser) webview).getHitTestResult().getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        url = ((LocalBrowser) webview).getHitTestResult().getExtra();
                    }
                }
                else {
                    if (((X5Browser) webview).getHitTestResult().getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        url = ((X5Browser) webview).getHitTestResult().getExtra();
                    }
                }
                // With no URL the click is dropped without a toast.
                if (!TextUtils.isEmpty(url)) {
                    jsCallback.onImageClick(url);
                }
            }
        });

    }


    @JavascriptInterface
    public void ctrlNavLeftBtnFun(String data, String imageUrl, String callback) {

        // Silently ignored when the navigator is off; data, image URL and callback go unchanged to
        // the host.
        if (!AppConfig.getInstance(context).navigatorEnabled) {
            return;
        }
        jsCallback.controlNavLeftMenu(data, imageUrl, callback);

    }

    @JavascriptInterface
    public void ctrlNavRightBtnFun(String data, String imageUrl, String callback) {

        // Same gate and pass-through as the left button.
        if (!AppConfig.getInstance(context).navigatorEnabled) {
            return;
        }

        jsCallback.controlNavRightMenu(data, imageUrl, callback);
    }

    @JavascriptInterface
    public void fingerprint(String callback) {
        // Authentication is left to onFingerprint; this method only gates it on the fingerprint
        // switch.
        if (AppConfig.getInstance(context).fingerprintEnabled) {
            jsCallback.onFingerprint(callback);
        }
        else {
            CommonUtils.showToast(context, "您没开启此功能");
        }
    }

    @JavascriptInterface
    public void checkFingerprint(String callback) {
        if (AppConfig.getInstance(context).fingerprintEnabled) {
            // Answers synchronously through the callback with "1" when
            // FingerprintChecker.isAvailable() is true and "0" otherwise.
            FingerprintChecker checker = new FingerprintChecker(context);
            boolean isOk = checker.isAvailable();
            String js = JavaScriptUtils.geneciCallbackFunction(callback, isOk ? "1" : "0");
            JavaScriptUtils.postJsInWebView(context, webview, js);

        }
        else {
            CommonUtils.showToast(context, "您没开启此功能");
        }
    }



    @JavascriptInterface
    public void checkAppInstalled(String callback, String libname) {
        // An empty package name returns with no callback, and no feature switch is checked.
        if (!TextUtils.isEmpty(libname)) {

            boolean isOk = CommonUtils.isAppInstalled(context, libname);

            String result;
            if (isOk) {
                // The reply is an object-literal string with the package name inserted unquoted,
                // e.g. {code:1,app:com.example.app}.
                result = "{code:1,app:" + libname + "}";
            } else {
                result = "{code:0,app:" + libname + "}";
            }
            String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
            JavaScriptUtils.postJsInWebView(context, webview, js);
        }

    }

    @JavascriptInterface
    public void openApp(String libname, String callback) {
        // With the switch off the call returns without a toast or callback.
        if (!AppConfig.getInstance(context).openAppEnabled) {
            return;
        }

        // Empty names and this app's own package are refused without calling back.
        if (TextUtils.isEmpty(libname) || context.getPackageName().equals(libname)) {
            return;
        }

        boolean isOk = CommonUtils.isAppInstalled(context, libname);
        if (isOk)
        {
            CommonUtils.launchApp(context, libname);
        }

        // The page is called back either way: code 1 after launching, code 0 when the package is
        // not installed, in the same form as checkAppInstalled.
        String backCode = isOk ? "1":"0";
        String result = "{code:" + backCode + ",app:" + libname + "}";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }



    @JavascriptInterface
    public void getWifiSSID(String callback) {
        // The switch is checked first; with it off the page gets only a toast.
        if (!AppConfig.getInstance(context).wifiNameEnabled) {
            CommonUtils.showToast(context, "请开启获取wifi名称权限");
            return;
        }
        String result = CommonUtils.getWifiSsid(context);
        if (!TextUtils.isEmpty(result)) {
            // Drops the first and last character, e.g. a value of "\"Home\"" becomes Home; this
            // matches the double-quoted form that WifiInfo.getSSID returns for readable names.
            result = result.substring(1, result.length() - 1);
        }
        // The SSID is escaped for a single-quoted JavaScript literal, while the callback name is
        // inserted as is.
        String js = "javascript:" + callback + "('" + escapeJsString(result) + "');";

        // postJs is reached through the concrete browser class, so both branches of this pattern
        // must be kept in step wherever it repeats.
        if (CommonUtils.isLocalBrowser(context))
        {
            ((LocalBrowser)webview).postJs(js);
        }
        else {
            ((X5Browser)webview).postJs(js);
        }

    }

    @JavascriptInterface
    public void setBrightness(final String brightness, String flag) {

        // Returns silently when brightness control is off, and also when either argument is empty.
        if (!AppConfig.getInstance(context).brightnessEnabled)return;

        if (TextUtils.isEmpty(brightness) || TextUtils.isEmpty(flag)) {
            return;
        }

        // Flag "1" writes the system-wide setting through setSystemBrightness; any other non-empty
        // flag, e.g. "0", changes only this activity window's brightness.
        if (flag.equals("1")) {
            setSystemBrightness(brightness);

        } else {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.setWindowBrightness(context, brightness);
                }
            });

        }
    }



    @JavascriptInterface
    public void navbarColor(String color, String back) {

        // Accepts only strings starting with # and at most 7 characters, e.g. "#FF0000" or "#F00";
        // "#80FF0000" with alpha is rejected by length, and the remaining characters are not
        // checked to be hex.
        if (TextUtils.isEmpty(color) || !color.startsWith("#") || color.length() > 7) {
            return;
        }

        jsCallback.onSetStateBarColor(color, back);
    }

    @JavascriptInterface
    public void tabbarColor(String color, String back) {

        // Same color rule as navbarColor: a leading # and at most 7 characters.
        if (TextUtils.isEmpty(color) || !color.startsWith("#") || color.length() > 7) {
            return;
        }

        jsCallback.onTabBarColor(color, back);
    }

    @JavascriptInterface
    public void hideStateBar(final String flag, String type) {


        // type must not be null; "1" also keeps the flag in the static
        // Constants.hiddenStateBarValue, while other types only apply it now.
        if (type.equals("1")) {
            Constants.hiddenStateBarValue = flag;
        }

        jsCallback.onHideState(flag);
    }


    @JavascriptInterface
    public void getClipboardText(String callback) {

       // Returns silently, without calling back, when there is no clipboard service or no current
       // clip.
       ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        StringBuilder content = new StringBuilder();
        if (manager == null)
        {
            return;
        }

        ClipData clipData = manager.getPrimaryClip();
        if (clipData == null) {
            return;
        }

        // Each clip item becomes a separately escaped, single-quoted argument, so a clip with two
        // items calls callback('a','b') and a clip with no items calls callback() with no
        // arguments.
        for (int i=0;i<clipData.getItemCount();i++)
        {
            ClipData.Item item = clipData.getItemAt(i);
            content.append("'");
            // coerceToText turns non-text items such as URIs or intents into text, so every item
            // kind yields a string argument.
            content.append(escapeJsString(item.coerceToText(context).toString()));
            content.append("'");
            if (i < clipData.getItemCount()-1)
            {
                content.append(",");
            }
        }


        String js = "javascript:" + callback + "(" + content.toString() + ")";

        if (CommonUtils.isLocalBrowser(context))
        {
            ((LocalBrowser)webview).postJs(js);
        }
        else {
            ((X5Browser)webview).postJs(js);
        }
    }

    static String escapeJsString(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == (char) 0x2028 || c == (char) 0x2029) {
                sb.append(String.format(Locale.ENGLISH, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @JavascriptInterface
    public void getCacheSize(String callback) {
        // Sizes only context.getCacheDir(), not the web view's own storage or external caches.
        File cacheFile = context.getCacheDir();
        long size = CommonUtils.getDirSize(cacheFile);
        // Turns the byte count into localized readable text, e.g. 1536 bytes shows as roughly "1.5
        // KB", and that text is sent unescaped inside single quotes.
        String result = Formatter.formatFileSize(context, size);

        String js = "javascript:" + callback + "('" + result + "')";

        if (CommonUtils.isLocalBrowser(context)) {
            ((LocalBrowser) webview).postJs(js);
        }
        else {
            ((X5Browser) webview).postJs(js);
        }
    }




    @JavascriptInterface
    public void getVolume(String callback) {

        // The reading comes from CommonUtils.getRingVolume, while setVolume below writes
        // STREAM_SYSTEM, so the getter and setter work through separate helpers.
        String volume = CommonUtils.getRingVolume(context) + "";

        String js = "javascript:"+callback+"('"+volume+"')";

        if (CommonUtils.isLocalBrowser(context)) {
            ((LocalBrowser) webview).postJs(js);
        }
        else {
            ((X5Browser) webview).postJs(js);
        }
    }


    @JavascriptInterface
    public void setVolume(String volumeScreen) {

        // The argument is a fraction of the stream's maximum; empty or unparsable text returns
        // without a change.
        if (TextUtils.isEmpty(volumeScreen))return;

        float volume;
        try {
            volume = Float.parseFloat(volumeScreen);

        }catch (NumberFormatException e)
        {
            e.printStackTrace();
            return;
        }
        // Negative values are dropped; values above 1 are not capped here.
        if (volume < 0) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

        // Scales by the stream maximum and truncates, e.g. 0.5 with a maximum of 7 gives (int) 3.5
        // = 3; FLAG_SHOW_UI shows the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (int) (volume * maxVolume), AudioManager.FLAG_SHOW_UI);

    }

    @JavascriptInterface
    public void getMusicVolume(String callback) {

        // Sent as decimal text through the generic callback builder.
        String volume = CommonUtils.getMusicVolume(context)+"";
        String js = JavaScriptUtils.geneciCallbackFunction(callback,volume);

        JavaScriptUtils.postJsInWebView(context, webview, js);
    }

    @JavascriptInterface
    public void setMusicVolume(String volumeScreen) {


        // Same parsing and rejection rules as setVolume, but for the media stream.
        if (TextUtils.isEmpty(volumeScreen))return;

        float volume;
        try {
            volume = Float.parseFloat(volumeScreen);

        }catch (NumberFormatException e)
        {
            e.printStackTrace();
            return;
        }

        if (volume < 0f) {
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Same scaling as setVolume on STREAM_MUSIC, e.g. 0.8 with a maximum of 15 gives (int)
        // 12.0 = 12.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(volume*maxVolume),AudioManager.FLAG_SHOW_UI);
    }

    @JavascriptInterface
    public void msgRing() {
        // Plays the default notification sound once through the application context, with no
        // feature switch or callback.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone rt = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
        rt.play();
    }

    @JavascriptInterface
    public void checkBDMap (String callback) {

        // Only answers when a callback name is given; no feature switch is checked.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        boolean isOk = CommonUtils.isAppInstalled(context, "com.baidu.BaiduMap");

        // Reply form {code:1,mapType:BDMap} or {code:0,mapType:BDMap}, shared by the other BDMap
        // methods.
        String result = "{code:" + (isOk ? "1" : "0") + ",mapType:BDMap}";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }


    @JavascriptInterface
    public void openBDMap(String callback) {


        if (!AppConfig.getInstance(context).gpsEnabled) {
            CommonUtils.showToast(context, "请开启GPS功能!");
            return;
        }


        boolean isOk = false;
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("baidumap://map/"));
            context.startActivity(intent);
            isOk = true;
        } catch (Exception e) {
            e.printStackTrace();
        }


        String backCode = isOk ? "1" : "0";
        String result = "{code:" + backCode + ",mapType:BDMap}";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }


    /**
     *
     * @param originLatitude 纬度
     * @param originLongitude 经度
     * @param destinationLatitude 终点纬度
     * @param destinationLongitude 终点经度
     */
    @JavascriptInterface
    public void navBDMap(String originLatitude, String originLongitude, String destinationLatitude,String destinationLongitude,String callback) {

        // Proceeds when either navEnabled or gpsEnabled is on; only both being off gives the
        // toast.
        if (
                !AppConfig.getInstance(context).navEnabled && !AppConfig.getInstance(context).gpsEnabled) {
            CommonUtils.showToast(context, "您还没有开启此功能!");
            return;
        }

        // All four coordinates must be non-empty; a missing one returns without a callback.
        if (
                TextUtils.isEmpty(originLatitude) ||
                        TextUtils.isEmpty(originLongitude) ||
                        TextUtils.isEmpty(destinationLatitude) ||
                        TextUtils.isEmpty(destinationLongitude)) {
            return;
        }


        boolean isOk = CommonUtils.isAppInstalled(context, "com.baidu.BaiduMap");

        int backCode = 0;
        if (isOk) {

            backCode = 1;
            // Builds a driving route URI with each point as latitude,longitude and
            // coord_type=gcj02; the coordinates are inserted as given without checking they are
            // numbers.
            String url = "baidumap://map/direction?origin=latlng:" + originLatitude + "," + originLongitude + "|name=出发地&destination=latlng:" + destinationLatitude + "," + destinationLongitude + "|name=目的地&mode=driving&coord_type=gcj02";
            // The route URI is opened by setting location.href inside the page rather than by an
            // Intent, and the page is then told code 1 without waiting for that navigation.
            String js = "javascript:location.href='" + url + "'";

            if (CommonUtils.isLocalBrowser(context)) {

                ((LocalBrowser) webview).postJs(js);

            }
            else
            {
                ((X5Browser)webview).postJs(js);
            }

        }

        String result = "{code:" + backCode + ",mapType:BDMap}";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }

    @JavascriptInterface
    public void checkGDMap(String callback) {

        // Same callback requirement and reply form as checkBDMap, with mapType GDMap.
        if (TextUtils.isEmpty(callback)) {
            return;
        }

        boolean isOK = CommonUtils.isAppInstalled(context, "com.autonavi.minimap");
        String result = "{code:" + (isOK ? "1" : "0") + ",mapType:GDMap}";


        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }


    @JavascriptInterface
    public void openGDMap(String callback) {

        // A GPS-off setting gives a toast and no callback, as in every open*Map method.
        if (!AppConfig.getInstance(context).gpsEnabled) {
            CommonUtils.showToast(context, "请开启GPS功能!");
            return;
        }

        int backCode = 0;

        if (CommonUtils.isAppInstalled(context, "com.autonavi.minimap")) {
            backCode = 1;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The URI carries only fixed parameters, including a fixed position and zoom level, so
            // it does not depend on anything the page sends; setPackage keeps it from opening in
            // another app.
            intent.setData(Uri.parse("androidamap://showTraffic?sourceApplication=softname&poiid=BGVIS1&lat=36.2&lon=116.1&level=10&dev=0"));
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
        }

        String result = "{code:" + (backCode ) + ",mapType:GDMap}";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }

    /**
     *
     * @param originLatitude 纬度
     * @param originLongitude 经度
     * @param destinationLatitude 终点纬度
     * @param destinationLongitude 终点经度
     * @param callback 回调
     */
    @JavascriptInterface
    public void navGDMap(String originLatitude, String originLongitude, String destinationLatitude,String destinationLongitude,String callback) {

        // Same gate as navBDMap: either navEnabled or gpsEnabled lets it through.
        if (
                !AppConfig.getInstance(context).navEnabled && !AppConfig.getInstance(context).gpsEnabled
                ) {
            CommonUtils.showToast(context, "您还没有开启此功能!");
            return;
        }

        if (TextUtils.isEmpty(originLatitude) ||
                TextUtils.isEmpty(originLongitude) ||
                TextUtils.isEmpty(destinationLatitude) ||
                TextUtils.isEmpty(destinationLongitude)
                ) {
            return;
        }
        int backCode = 0;
        if (CommonUtils.isAppInstalled(context, "com.autonavi.minimap")) {
            backCode = 1;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.autonavi.minimap");
            // slat/slon take the origin and dlat/dlon the destination, inserted unvalidated; the
            // other route parameters are fixed.
            intent.setData(Uri.parse("amapuri://route/plan/?sid=BGVIS1&slat=" + originLatitude + "&slon=" + originLongitude + "&sname=起点&did=BGVIS2&dlat=" + destinationLatitude + "&dlon=" + destinationLongitude + "&dname=终点&dev=0&t=0"));
            context.startActivity(intent);
        }

        String result = "{code:" + (backCode) + ",mapType:GDMap}";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);

    }

    @JavascriptInterface
    public void checkGGMap(String callback) {

        if (TextUtils.isEmpty(callback)) {
            return;
        }

        // Same pattern as the other map checks, reporting mapType GGMap.
        boolean isOk = CommonUtils.isAppInstalled(context, "com.google.android.apps.maps");

        String result = "{code:" + (isOk ? "1" : "0") + ",mapType:GGMap}";

        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }


    @JavascriptInterface
    public void openGGMap(String callback) {

        if (!AppConfig.getInstance(context).gpsEnabled) {
            CommonUtils.showToast(context, "请开启GPS功能!");
            return;
        }

        int backCode = 0;

        if (CommonUtils.isAppInstalled(context, "com.google.android.apps.maps")) {

            backCode = 1;

            // The intent has no data URI, so the map app is asked to open without a location or
            // route.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
        }

        String result = "{code:" + (backCode ) + ",mapType:GGMap}";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }


    @JavascriptInterface
    public void navGGMap(String originLatitude, String originLongitude, String destinationLatitude,String destinationLongitude,String callback) {

        // Same gate as the other nav methods: either navEnabled or gpsEnabled.
        if (!AppConfig.getInstance(context).navEnabled && !AppConfig.getInstance(context).gpsEnabled) {
            CommonUtils.showToast(context, "您还没有开启此功能!");
            return;
        }

        if (TextUtils.isEmpty(originLatitude) ||
                TextUtils.isEmpty(originLongitude) ||
                TextUtils.isEmpty(destinationLatitude) ||
                TextUtils.isEmpty(destinationLongitude)
                ) {
            return;
        }
        int backCode = 0;
        if (CommonUtils.isAppInstalled(context, "com.google.android.apps.maps")) {
            backCode = 1;
            // Builds a walking-directions URL with saddr and daddr as latitude,longitude pairs;
            // the intent is restricted to the map app's package.
            String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr="+originLatitude + "," + originLongitude+"&daddr="+destinationLatitude+"," +destinationLongitude+ "&mode=walking&sensor=false");
            Intent intent = new Intent(
                    android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
        }

        String result = "{code:" + (backCode ) + ",mapType:GGMap}";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);

    }


    @JavascriptInterface
    public void checkTXMap(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }

        // Same pattern as the other map checks, reporting mapType TXMap.
        boolean isOk = CommonUtils.isAppInstalled(context, "com.tencent.map");

        String result = "{code:" + (isOk ? "1" : "0") + ",mapType:TXMap}";

        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }


    @JavascriptInterface
    public void openTXMap (String callback) {

        if (!AppConfig.getInstance(context).gpsEnabled) {
            CommonUtils.showToast(context, "请开启GPS功能!");
            return;
        }

        int backCode = 0;

        if (CommonUtils.isAppInstalled(context, "com.tencent.map")) {
            backCode = 1;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("qqmap://map/"));
            context.startActivity(intent);
        }

        String result = "{code:" + (backCode ) + ",mapType:TXMap}";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }

    @JavascriptInterface
    public void navTXMap(String originLatitude,String originLongitude,String destinationLatitude,String destinationLongitude,String callback) {
        // Same gate as the other nav methods: either navEnabled or gpsEnabled.
        if (!AppConfig.getInstance(context).navEnabled && !AppConfig.getInstance(context).gpsEnabled) {
            CommonUtils.showToast(context, "您还没有开启此功能!");
            return;
        }

        if (TextUtils.isEmpty(originLatitude) ||
                TextUtils.isEmpty(originLongitude) ||
                TextUtils.isEmpty(destinationLatitude) ||
                TextUtils.isEmpty(destinationLongitude)
                ) {
            return;
        }

        int backCode = 0;
        if (CommonUtils.isAppInstalled(context, "com.tencent.map")) {
            backCode = 1;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Drive route with fromcoord and tocoord as latitude,longitude; policy and referer are
            // fixed values.
            intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&from=起点&fromcoord="+originLatitude+","+originLongitude+"&to=终点&tocoord="+destinationLatitude+","+destinationLongitude+"&policy=0&referer=myapp"));
            context.startActivity(intent);
        }

        String result = "{code:" + (backCode ) + ",mapType:TXMap}";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);

    }

    @JavascriptInterface
    public void checkMap(String callback,String mapType) {
        if (TextUtils.isEmpty(mapType)) {
            CommonUtils.showToast(context, "请输入地图类型");
            return;
        }
        // Dispatches on exact, case-sensitive names; an unknown name such as "bdmap" does nothing
        // and the page gets no callback.
        switch (mapType) {
            case "GDMap":
                checkGDMap(callback);
                break;

            case "GGMap":
                checkGGMap(callback);
                break;

            case "TXMap":
                checkTXMap(callback);
                break;
            case "BDMap":
                checkBDMap(callback);
                break;
        }
    }

    @JavascriptInterface
    public void openMap(String callback,String mapType) {
        if (TextUtils.isEmpty(mapType)) {
            CommonUtils.showToast(context, "请输入地图类型");
            return;
        }
        // Same names and case rules as checkMap; each target applies its own GPS check.
        switch (mapType) {
            case "GDMap":
                openGDMap(callback);
                break;

            case "GGMap":
                openGGMap(callback);
                break;

            case "TXMap":
                openTXMap(callback);
                break;
            case "BDMap":
                openBDMap(callback);
                break;
        }
    }

    @JavascriptInterface
    public void navMap(String originLatitude,String originLongitude,String destinationLatitude,String destinationLongitude,String callback,String mapType) {
        if (TextUtils.isEmpty(mapType)) {
            CommonUtils.showToast(context, "请输入地图类型");
            return;
        }
        // Same dispatch as checkMap, passing the coordinates and callback unchanged to the chosen
        // nav method.
        switch (mapType) {
            case "GDMap":
                navGDMap(originLatitude, originLongitude,destinationLatitude,destinationLongitude,callback);
                break;

            case "GGMap":
                navGGMap(originLatitude, originLongitude,destinationLatitude,destinationLongitude,callback);
                break;

            case "TXMap":
                navTXMap(originLatitude, originLongitude,destinationLatitude,destinationLongitude,callback);
                break;
            case "BDMap":
                navBDMap(originLatitude, originLongitude,destinationLatitude,destinationLongitude,callback);
                break;
        }
    }


    @JavascriptInterface
    public void checkWX(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }

        // Calls back with a bare number 1 or 0, not the {code:...} string the map checks use.
        String js = "javascript:" + callback + "(" + (CommonUtils.isAppInstalled(context, "com.tencent.mm") ? 1 : 0) + ");";

        if (CommonUtils.isLocalBrowser(context)) {
            ((LocalBrowser)webview).postJs(js);
        }
        else {
            ((X5Browser)webview).postJs(js);
        }
    }

    @JavascriptInterface
    public void checkZFB(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }

        // Same bare 1 or 0 reply as checkWX, for the package com.eg.android.AlipayGphone.
        String js = "javascript:" + callback + "(" + (CommonUtils.isAppInstalled(context, "com.eg.android.AlipayGphone") ? 1 : 0) + ");";

        if (CommonUtils.isLocalBrowser(context)) {
            ((LocalBrowser)webview).postJs(js);
        }
        else {
            ((X5Browser)webview).postJs(js);
        }
    }

    @JavascriptInterface
    public void downRefresh(String callback,String value) {
        if (!AppConfig.getInstance(context).downRefreshEnabled) {
            CommonUtils.showToast(context, "您没有开启此功能");
            return;
        }

        // An empty callback stops the call after the switch check; value is forwarded unchecked.
        if (TextUtils.isEmpty(callback))return;

        jsCallback.onJsRefreshEnable(callback,value);
    }

    @JavascriptInterface
    public void netWorkState(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }

        // The network type is inserted unquoted into the call, so the page receives whatever
        // JavaScript value its string form parses to.
        String js = "javascript:" + callback + "(" + CommonUtils.getNetworkType(context) + ")";

        if (CommonUtils.isLocalBrowser(context)) {
            ((LocalBrowser)webview).postJs(js);
        }
        else {
            ((X5Browser)webview).postJs(js);
        }
    }



    //browser QQ:"com.tencent.mtt" UC:"com.UCMobile"
    @JavascriptInterface
    public void openBrowser2(String pck,String url,String callback) {


        // Empty package or URL returns without a callback. Result codes: "0" after starting the
        // browser, "1" when the package is not installed (with a toast), "2" when anything throws,
        // e.g. a package with no launcher activity makes getLaunchIntentForPackage return null.
        if (TextUtils.isEmpty(pck) || TextUtils.isEmpty(url))return;

        String code = "1";
        try {
            if (CommonUtils.isAppInstalled(context, pck)) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                PackageManager pm = context.getPackageManager();

                // The target class is the package's launcher activity, and the URL is sent to it
                // explicitly, so that activity must accept ACTION_VIEW with the URI or
                // startActivity throws and the code becomes "2".
                String className = pm.getLaunchIntentForPackage(pck).resolveActivity(pm).getClassName();
                Logger.logDebug(className);
                intent.setClassName(pck, className);
                context.startActivity(intent);
                code = "0";
            }
            else {
                CommonUtils.showToast(context, "未安装指定浏览器");
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = "2";
        }

        String js = JavaScriptUtils.geneciCallbackFunction(callback,code);
        JavaScriptUtils.postJsInWebView(context, webview, js);

    }

    @JavascriptInterface
    public void openBrowser(String callback,String type,String url) {
        // Success here is code "0", the reverse of the map and app methods where 1 means success;
        // unknown types produce no callback.
        switch (type) {
            case "QQ":
                openBrowser2("com.tencent.mtt",url,callback);
                break;

            case "UC":
                openBrowser2("com.UCMobile",url,callback);
                break;

            case "SYS":
                // "SYS" sends the URL to whatever handles ACTION_VIEW and reports "0" or "2"
                // itself, since it does not go through openBrowser2.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    context.startActivity(intent);

                    String js = JavaScriptUtils.geneciCallbackFunction(callback,"0");
                    JavaScriptUtils.postJsInWebView(context, webview, js);

                } catch (Exception e) {
                    e.printStackTrace();
                    String js = JavaScriptUtils.geneciCallbackFunction(callback,"2");
                    JavaScriptUtils.postJsInWebView(context, webview, js);
                }

                break;
            case "Google":
                openBrowser2("com.android.chrome",url,callback);
                break;
        }

    }


    @JavascriptInterface
    public void openVideo(final String tempUlr, final String title) {
        if (!AppConfig.getInstance(context).videoEnabled) {
            return;
        }

        // With the X5 browser the TbsVideo player is used only when canUseTbsPlayer allows it,
        // with screenMode 102 and the title; otherwise the call does nothing.
        if (!CommonUtils.isLocalBrowser(context))
        {
            if (TbsVideo.canUseTbsPlayer(context)) {
                Bundle bundle = new Bundle();

                bundle.putInt("screenMode", 102);
                bundle.putString("title",title);
                TbsVideo.openVideo(context, tempUlr, bundle);
            }

        }
        else{

            try {

                // With the local browser, Constants.videoUrl works as a busy marker: the player
                // starts only while it is empty and is set to the URL just before launching, so
                // later calls are ignored until it is cleared elsewhere.
                if (TextUtils.isEmpty(Constants.videoUrl)) {

                    MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setClassName(context,"com.jsyh.video.VideoActivity");


                            Bundle bundle = new Bundle();

                            bundle.putString("url",tempUlr);
                            bundle.putString("title",title);
                            // An empty title is replaced by AppConfig's video title.
                            if (TextUtils.isEmpty(title)) {
                                bundle.putString("title", AppConfig.getInstance(context).getVideoTitle());
                            }
                            intent.putExtras(bundle);
                            Constants.videoUrl = tempUlr;
                            // Started for a result with request code 2000 so the activity can
                            // react when the player closes.
                            context.startActivityForResult(intent,2000);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }



    @JavascriptInterface
    public void setJsClose() {
        // Removes the stored js_orientation preference, finishes every activity tracked by
        // AppManager, then ends the process with System.exit(0), so nothing after this call in the
        // page runs.
        PreferenceUtils.remove(context, "js_orientation");
        AppManager.getInstance().finishAll();

        System.exit(0);
    }

    @JavascriptInterface
    public void setJsPhoneInfo(String callback) {
        if (!AppConfig.getInstance(context).phoneInfoEnabled) {
            CommonUtils.showToast(context, "您没有开启此功能");
            return;
        }

        // Without READ_PHONE_STATE the callback is kept in Constants.phoneInfoCallback, a request
        // with code 10131 is made, and the method returns without answering the page.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Constants.phoneInfoCallback = callback;
            new PermissionDispatcher().request(context, new String[]{Manifest.permission.READ_PHONE_STATE}, (PermissionListener) context, 10131);
            return ;
        }

        // A null model sends no reply at all; otherwise the model is serialized with Gson and
        // passed as the callback argument.
        PhoneInfoModel model = CommonUtils.getPhoneInfo(context);
        if (model != null) {
            String info = gson.toJson(model);

            String js = JavaScriptUtils.geneciCallbackFunction(callback, info);

            JavaScriptUtils.postJsInWebView(context, webview, js);
        }
    }

    @JavascriptInterface
    public void getVersionCode(String callback) {
        // Package version code as decimal text, unlike getBuild which returns a string resource.
        String code = CommonUtils.getVersionCode(context)+"";

        String js = JavaScriptUtils.geneciCallbackFunction(callback, code);

        JavaScriptUtils.postJsInWebView(context, webview, js);
    }

    @JavascriptInterface
    public void getVersionName(String callback) {
        // Sent as is through the generic callback builder, with no feature switch.
        String name = CommonUtils.getVersionName(context);
        String js = JavaScriptUtils.geneciCallbackFunction(callback, name);

        JavaScriptUtils.postJsInWebView(context, webview, js);
    }

    @JavascriptInterface
    public void setBottomMenu(String json) {

        if (!AppConfig.getInstance(context).bottomTabEnabled) {
            CommonUtils.showToast(context, "请开启菜单栏功能");
            return;
        }
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // There is no catch here, so malformed JSON throws out of the bridge method and the menu
        // stays unchanged.
        BottomMenuItemModel model = gson.fromJson(json,BottomMenuItemModel.class);

        // A negative item id is ignored without a toast.
        if (model.getItemId() < 0)return;

        bottomMenuListener.changeBottomMenu(model);
    }

    @JavascriptInterface
    public void setTitleName(String textColor,String content) {
        // Argument order flips: the page passes color then content, and onJsTitleName receives
        // content then color.
        if (!AppConfig.getInstance(context).navigatorEnabled)return;

        jsCallback.onJsTitleName(content,textColor);
    }


    @JavascriptInterface
    public void setNavBarAlpha(String alpha,String type) {

        // The switch value "1" turns page control of the alpha off; any other value allows it.
        if (AppConfig.getInstance(context).navBarAlphaSwitch.equals("1")) {
            return;
        }

        // Two-stage check: isAlpha on the raw text, then isValidAlpha on the normalized value,
        // which is what gets forwarded with type.
        if (!CommonUtils.isAlpha(alpha))
        {
            return;
        }

        if (!CommonUtils.isValidAlpha(CommonUtils.normalizeAlpha(alpha)))
        {
            return;
        }

        jsCallback.onJsNavBarAlpha(CommonUtils.normalizeAlpha(alpha),type);
    }

    @JavascriptInterface
    public void setTabbarAlpha(String alpha,String type) {

        // Same switch meaning as setNavBarAlpha: "1" means the page may not change the tab bar
        // alpha.
        if (AppConfig.getInstance(context).tabbarAlphaSwitch.equals("1")) {
            return;
        }

        // Same two-stage validation as setNavBarAlpha, forwarding the normalized value.
        if (!CommonUtils.isAlpha(alpha))
        {
            return;
        }

        if (!CommonUtils.isValidAlpha(CommonUtils.normalizeAlpha(alpha)))
        {
            return;
        }

        jsCallback.onJsTabbarAlpha(CommonUtils.normalizeAlpha(alpha),type);
    }



    @JavascriptInterface
    public void getBrightness(String callback) {
        // Returns silently with no callback when brightness control is off.
        if (!AppConfig.getInstance(context).brightnessEnabled)return;
        String brightness = CommonUtils.getSystemBrightness(context)+"";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, brightness);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }



    /**
     * Calling it from the page has no effect.
     */
    @JavascriptInterface
    public void test() {
    }


    private void setSystemBrightness(final String brightness) {

        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // From Android 6.0, writing system settings needs WRITE_SETTINGS special access;
                // without it the user is sent to the app's write-settings screen and the requested
                // value is dropped, so the page must call again after access is given.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (!Settings.System.canWrite(context)) {

                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Request code 0 is used for this settings screen.
                        context.startActivityForResult(intent, 0);
                    }
                    else {
                        CommonUtils.writeSystemBrightness(context, brightness);
                    }
                }
                else {
                    // Before Android 6.0 the declared permission suffices, so the value is written
                    // directly.
                    CommonUtils.writeSystemBrightness(context, brightness);
                }
            }
        });
    }

    @JavascriptInterface
    public void getSingleContacts(String callback) {

        if (!AppConfig.getInstance(context).contactsEnabled) {
            CommonUtils.showToast(context, "您没有开启此功能");
            return;
        }

        // Stores the callback statically and asks for READ_CONTACTS with code 10121;
        // getAllContacts differs only in its callback field and code 10122.
        if (TextUtils.isEmpty(callback))return;
        Constants.singleContactCallback = callback;
        new PermissionDispatcher().request(context, new String[]{Manifest.permission.READ_CONTACTS}, (PermissionListener)
                context, 10121);

    }


    @JavascriptInterface
    public void getAllContacts(String callback) {

        if (!AppConfig.getInstance(context).contactsEnabled) {
            CommonUtils.showToast(context, "您没有开启此功能");
            return;
        }

        // Same flow as getSingleContacts with Constants.allContactCallback and code 10122.
        if (TextUtils.isEmpty(callback))return;
        Constants.allContactCallback = callback;
        new PermissionDispatcher().request(context, new String[]{Manifest.permission.READ_CONTACTS}, (PermissionListener)
                context, 10122);

    }

    @JavascriptInterface
    public void getNetType(final String callback) {
        // Returns silently when network listening is off, for this and the two listener methods
        // below.
        if (!AppConfig.getInstance(context).netListenEnabled) {
            return;
        }
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String type = "";
                int netType = NetworkUtils.getNetType(context);
                // Maps NetworkUtils codes 0 to 5 to labels, e.g. 1 gives wifi and 4 gives 4G; any
                // other code leaves the label empty, and that empty string is still sent.
                switch (netType) {
                    case 0:
                        type = "未连接";
                        break;

                    case 1:
                        type = "wifi";
                        break;

                    case 2:
                        type = "2G";
                        break;

                    case 3:
                        type = "3G";
                        break;

                    case 4:
                        type = "4G";
                        break;

                    case 5:
                        type = "未知网络";
                        break;
                }

                String js = JavaScriptUtils.geneciCallbackFunction(callback, type);
                JavaScriptUtils.postJsInWebView(context,webview,js);
            }
        });
    }
    /**
     * Holds the one receiver this bridge registers, so openNetListen can replace it and
     * closeNetListen can unregister it; both accesses happen inside Runnables posted through
     * MainThreadHandler.
     */
    private NetBroadcastReceiver receiver;
    @JavascriptInterface
    public void openNetListen(final String callback) {
        if (!AppConfig.getInstance(context).netListenEnabled) {
            return;
        }
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A new callback replaces the old one, and an existing receiver is unregistered
                // first so repeated calls do not stack receivers.
                Constants.netListenCallback = callback;
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                }
                receiver = new NetBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter();
                // Listens for the CONNECTIVITY_CHANGE broadcast and hands changes to the activity
                // as NetChangeListeners, which it must implement or the cast throws after
                // registration.
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(receiver,intentFilter);
                receiver.setNetChangeListener((NetChangeListeners) context);
            }
        });
    }

    @JavascriptInterface
    public void closeNetListen() {
        if (!AppConfig.getInstance(context).netListenEnabled) {
            return;
        }
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (receiver != null) {
                    // Clears the stored callback only when a receiver exists, so calling close
                    // twice is harmless.
                    Constants.netListenCallback = "";
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
            }
        });
    }

    @JavascriptInterface
    public void addContact(String name, String phone) {

        if (!AppConfig.getInstance(context).contactsEnabled) {
            CommonUtils.showToast(context, "您没有开启此功能");
            return;
        }

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone))
            return;

        // Gson serializes name and phone as quoted JSON strings with escaping, e.g. Ann and 123
        // give {"name":"Ann","phone":"123"}; the JSON waits in Constants.addContactJson for the
        // WRITE_CONTACTS request with code 10125.
        Constants.addContactJson = "{\"name\":" + gson.toJson(name) + ",\"phone\":" + gson.toJson(phone) + "}";
        new PermissionDispatcher().request(context, new String[]{Manifest.permission.WRITE_CONTACTS}, (PermissionListener)
                context, 10125);

    }

    @JavascriptInterface
    public void downloadFile(String data,String callback) {

        if (!AppConfig.getInstance(context).downloadEnabled) {
            CommonUtils.showToast(context, "没有开启此功能!");
            return;
        }

        // Both data and callback are required; the subscriber receives them with type "1" under
        // the download_file event.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(callback))return;

        EventBusMessage message = EventBusMessage.Factory.factory("download_file");
        Map<String, Object> map = new HashMap<>();
        map.put("data", data);
        map.put("callback", callback) ;
        map.put("type", "1");

        message.setMapData(map);

        EventBus.getDefault().post(message);
    }

    @JavascriptInterface
    public void downloadFile(String data,String path,String callback) {

        if (!AppConfig.getInstance(context).downloadEnabled) {
            CommonUtils.showToast(context, "没有开启此功能!");
            return;
        }

        // The three-argument form also needs a path and posts download_file_path with type "2", so
        // the subscriber can tell the two forms apart by event name and type.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(callback) || TextUtils.isEmpty(path))return;

        EventBusMessage message = EventBusMessage.Factory.factory("download_file_path");
        Map<String, Object> map = new HashMap<>();
        map.put("data", data);
        map.put("path", path);
        map.put("type", "2");
        map.put("callback", callback) ;

        message.setMapData(map);

        EventBus.getDefault().post(message);
    }


    @JavascriptInterface
    public void keepBright(final String flag) {


        // Shares the brightness switch; "1" keeps the screen on, "0" releases it, and other values
        // are ignored inside the posted Runnable.
        if (!AppConfig.getInstance(context).brightnessEnabled)return;

        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (flag.equals("1")) {
                    context.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else if (flag.equals("0")) {
                    context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

        }
        });
    }

    @JavascriptInterface
    public void showImages(String[] url,String[] description,String showType) {

        // Both arrays must be present and non-empty, but their lengths are not compared.
        if (url == null || description == null)return;

        if (url.length == 0 || description.length == 0)return;

        // showType defaults to 1; unparsable text keeps 1 and numbers outside 0 to 4 are reset to
        // 1, e.g. "7" becomes 1 and "3" stays 3.
        int type = 1;
        if (!TextUtils.isEmpty(showType)) {
            try {
                type = Integer.parseInt(showType);

            }catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            if (type < 0 || type > 4) {
                type = 1;
            }
        }


        EventBusMessage message = EventBusMessage.Factory.factory("showImages");
        message.arg = type;
        // URLs travel in args and descriptions in object as separate lists, with the display type
        // in arg.
        message.setArgs(new ArrayList<Object>(Arrays.asList(url)));
        message.setObject(new ArrayList<Object>(Arrays.asList(description)));
        EventBus.getDefault().post(message);

    }

    @JavascriptInterface
    public void controlScreenshot(String flag) {
        if (!AppConfig.getInstance(context).screenshotEnabled) {
            CommonUtils.showToast(context, "您没开启此功能");
            return;
        }

        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // "1" sets FLAG_SECURE, which blocks screenshots and screen recording of this
                // window and hides its preview in recent apps; "0" clears it, and other values
                // change nothing.
                if (flag.equals("1")) {
                    context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                else if (flag.equals("0")) {
                    context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        });

    }

    @JavascriptInterface
    public void screenshortLinstener(boolean isPanda,String callback) {
        if (!AppConfig.getInstance(context).screenshotEnabled) {
            CommonUtils.showToast(context, "您没开启此功能");
            return;
        }

        EventBusMessage message = new EventBusMessage();
        message.event = "screenshort";
        message.setObject(callback);

        // arg carries isPanda as 1 or 0 and the object carries the callback name for the
        // screenshort subscriber.
        if (isPanda) {
            message.arg = 1;
        }
        else {
            message.arg = 0;
        }

        EventBus.getDefault().post(message);
    }


    @JavascriptInterface
    public void vibrator() {
        // Posts a bare vibrator event with no feature switch or parameters.
        EventBusMessage message = new EventBusMessage();
        message.event = "vibrator";
        EventBus.getDefault().post(message);
    }

    @JavascriptInterface
    public void audioBackstage(String audio) {
        if (!AppConfig.getInstance(context).audioBackstageEnabled) {
            CommonUtils.showToast(context, "您没有开启此功能");
            return;
        }

        if (TextUtils.isEmpty(audio))return;

        // Only records the value in static Constants.backgroundAudio; nothing in this method
        // starts or stops playback.
        Constants.backgroundAudio = audio;


    }


    @JavascriptInterface
    public void controlSlide(String mode) {

        if (TextUtils.isEmpty(mode))return;
        // Stored in AppConfig before the host is notified, with no feature switch and no value
        // check beyond emptiness.
        AppConfig.getInstance(context).drawerSlideMode = mode;
        jsCallback.onSetDrawerLayout(mode);
    }


    @JavascriptInterface
    public void controlNavBarHide(String isTrue) {
        if (!AppConfig.getInstance(context).navigatorEnabled) {
            return;
        }

        // Only exact "1" or "0" change the flag; other values leave it as it was, and a null value
        // throws.
        if (isTrue.equals("1")) {
            AppConfig.getInstance(context).scrollHideNavigationBar = true;
        }
        else if (isTrue.equals("0")) {
            AppConfig.getInstance(context).scrollHideNavigationBar = false;
        }

    }

    @JavascriptInterface
    public void controlTabBarHide(String isTrue) {
        // Gated by the navigator switch, like controlNavBarHide, not by the bottom-tab switch.
        if (!AppConfig.getInstance(context).navigatorEnabled) {
            return;
        }

        if (isTrue.equals("1")) {
            AppConfig.getInstance(context).scrollHideTabBar = true;
        }
        else if (isTrue.equals("0")) {
            AppConfig.getInstance(context).scrollHideTabBar = false;
        }
    }

    @JavascriptInterface
    public void getToken(String callback) {

        // Runs only when push is enabled and pushType is exactly "3".
        if (!AppConfig.getInstance(context).pushEnabled || !"3".equals(AppConfig.getInstance(context).pushType)) {
            return;
        }

        if (!TextUtils.isEmpty(callback)) {
            // Uses the same static Constants.callbackMethod as shareMusic and shareVideo, so these
            // calls overwrite each other's callback name.
            Constants.callbackMethod = callback;
            PushComponent.hwGetToken();
        }
    }


    @JavascriptInterface
    public void openXCX(String originId, String workName, String nType, String callback) {
        if (!AppConfig.getInstance(context).miniProgramEnabled) {
            Toast.makeText(context, "您没有开启小程序功能!", Toast.LENGTH_SHORT).show();
            return;
        }

        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {

                try {

                    // Checks run inside the Runnable, so invalid input simply ends the posted task
                    // with no toast or callback.
                    if (TextUtils.isEmpty(originId) || TextUtils.isEmpty(nType) || TextUtils.isEmpty(callback)) {
                        return;
                    }

                    // nType must be all digits and within 0 to 3, e.g. "2" passes, "-1" fails the
                    // pattern and "5" fails the range; a very long digit string still overflows
                    // parseInt, which the NumberFormatException catch covers.
                    if (!Pattern.matches("^\\d+$", nType)) {
                        return;
                    }

                    int type = Integer.parseInt(nType);
                    if (type < 0 || type > 3) {
                        return;
                    }

                    // The switch is read again here, after the post, so a change made between the
                    // call and the posted run is respected.
                    if (AppConfig.getInstance(context).miniProgramEnabled) {
                        String appId = context.getResources().getString(R.string.WX_APP_ID);
                        String appSecret = context.getResources().getString(R.string.WX_AppSecret);
                        new WechatComponent(context, appId, appSecret).openXCX(originId, workName, type, callback);
                    }
                    else {
                        Toast.makeText(context, "您未开启小程序功能", Toast.LENGTH_SHORT).show();
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @JavascriptInterface
    public void getStepNum(String callback) {//获取步数

        if (!AppConfig.getInstance(context).stepEnabled) {
            CommonUtils.showToast(context, "您没开启计步功能");
            return;
        }

        // Requires both the feature switch and a step counter that is already running; otherwise
        // the page gets the same toast.
        if (!SportStepCommponent.getStepInstance().isOpenStport()) {
            CommonUtils.showToast(context, "您没开启计步功能");
            return;
        }

        jsCallback.onStepNum(callback);
    }

    @JavascriptInterface
    public void openStep() {//开启计步

        if (!AppConfig.getInstance(context).stepEnabled) {
            CommonUtils.showToast(context, "您没开启计步功能");
            return;
        }

        // Starts counting only when it is not already running, so repeated calls do not restart
        // it.
        if (!SportStepCommponent.getStepInstance().isOpenStport()) {
            SportStepCommponent.getStepInstance().openStep(context);
        }

    }

    @JavascriptInterface
    public void closeStep() {//关闭计步

        if (!AppConfig.getInstance(context).stepEnabled) {
            CommonUtils.showToast(context, "您没开启计步功能");
            return;
        }

        // Stops counting without checking whether it is running.
        SportStepCommponent.getStepInstance().stopStep(context);

    }


    @JavascriptInterface
    public void createWindows(String windows) {
        if (!AppConfig.getInstance(context).newWindowEnabled) {
            Toast.makeText(context, "您没有开启打开新窗口功能!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The windows string is passed unparsed as the new_fragment message object.
        EventBusMessage message = EventBusMessage.Factory.factory("new_fragment");
        message.setObject(windows);
        EventBus.getDefault().post(message);
    }


    @JavascriptInterface
    public void isOpenNotice(String callback) {
        if (!AppConfig.getInstance(context).pushEnabled) {
            CommonUtils.showToast(context, "您没有开通此功能！");
            return;
        }

        // "1" when NotificationUtils reports notifications enabled for this app, "0" otherwise.
        String ret = NotificationUtils.isEnabled(context)?"1":"0";
        JavaScriptUtils.postJsInWebView(context,webview,JavaScriptUtils.geneciCallbackFunction(callback, ret));
    }
}
