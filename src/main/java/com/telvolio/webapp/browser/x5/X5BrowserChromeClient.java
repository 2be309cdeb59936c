/*
 * Handles a single X5Browser's browser-chrome events: JavaScript console errors, alert and confirm
 * dialogs, storage quota growth, geolocation prompts, fullscreen video, page progress and file
 * uploads. Uploads are the main flow. openFileChooser (single-Uri callback) and onShowFileChooser
 * (Uri-array callback) store the page's callback on the browser's mUploadMessage or
 * mUploadCallback, build a capture or picker Intent, and pass it to startActivity, whose result
 * listener answers the stored callback and clears it. Fullscreen video hides the browser's parent
 * view behind a container and forces landscape until onHideCustomView restores the saved
 * orientation. Geolocation keeps the latest prompt's callback and origin so
 * setGeoPermissionsCallback can grant it later.
 */
package com.telvolio.webapp.browser.x5;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.BitmapUtils;
import com.telvolio.webapp.utils.CommonUtils;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.PermissionUtils;
import com.telvolio.webapp.utils.UriPathUtils;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义X5ChromeClient
 */
public class X5BrowserChromeClient extends WebChromeClient {

    private static final String TAG = "browserchromeclient";

    /**
     * Taken from the browser; many methods cast it to Activity and the location prompt casts it to
     * MainActivity, so any other host context makes those casts throw ClassCastException.
     */
    private final Context mContext;

    private String mCameraPhotoPath;
    /**
     * Owning browser; the upload callbacks and the activityResult launcher are fields on it rather
     * than on this client.
     */
    private final X5Browser mBrowser;

    // fullscreen video
    private FrameLayout mFullscreenContainer;
    /**
     * Non-null only while a fullscreen view is shown; onShowCustomView uses it to reject a second
     * view, and onHideCustomView uses it to know there is something to remove.
     */
    private View mCustomView = null;
    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Orientation restored after fullscreen; starts as portrait and is overwritten with the
     * activity's current orientation each time a custom view is attached.
     */
    private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Saved from the latest geolocation prompt so setGeoPermissionsCallback can answer it later;
     * each new prompt replaces both fields.
     */
    private GeolocationPermissionsCallback geoPermissionsCallback;
    private String geoPermissonCallbackOrigin;

    private X5ChromeClientListener x5ChromeClientListener;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Photo path set up by createCameraIntent; the single-Uri result path falls back to it when
     * the camera returns no Intent.
     */
    private String mCameraFilePath;
    /**
     * Set by each onShowFileChooser call in upload mode 1 to whether multiple files were
     * requested; read through isMultipleUpload().
     */
    private boolean isMultipleUpload;
    /**
     * Uri of the same photo file; the Uri-array result path uses it when the returned Intent
     * carries no data.
     */
    private Uri cameraUri;

    /**
     * With this constructor there is no fullscreen container, so setVideoFullView must supply one
     * before onShowCustomView attaches a view.
     */
    public X5BrowserChromeClient(X5Browser browser) {

        this.mBrowser = browser;
        this.mContext = browser.getContext();
    }

    public X5BrowserChromeClient(X5Browser browser,
                                 FrameLayout videoFullView) {

        this.mBrowser = browser;
        this.mContext = browser.getContext();
        this.mFullscreenContainer = videoFullView;
    }


    /**
     * Shows a toast when the page throws an uncaught TypeError on a member starting with BSL.,
     * then still passes the message on to the default handling.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // 这里可以对一些特殊情况进行处理
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR
                && consoleMessage.message().startsWith("Uncaught TypeError: BSL.")) {
            Toast.makeText(mContext, "您调用的js方法不存在!", Toast.LENGTH_SHORT).show();
        }
        return super.onConsoleMessage(consoleMessage);
    }

    public boolean isMultipleUpload() {
        return isMultipleUpload;
    }


    public void setX5ChromeClientListener(X5ChromeClientListener x5ChromeClientListener) {
        this.x5ChromeClientListener = x5ChromeClientListener;
    }

    @Override
    public void onExceededDatabaseQuota(String url,
                                        String databaseIdentifier, long currentQuota, long estimatedSize,
                                        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

        // Grants twice the estimated size, so an estimate of 5 MB raises the quota to 10 MB;
        // currentQuota and totalUsedQuota are not consulted.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded,
                                         long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

        // Same doubling for the app cache: needing 2 MB yields a 4 MB quota.
        quotaUpdater.updateQuota(spaceNeeded * 2);

    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissionsCallback callback) {

        // Stored before the dialog so the prompt can still be answered through
        // setGeoPermissionsCallback if the system permission request below is taken.
        this.geoPermissionsCallback = callback;
        this.geoPermissonCallbackOrigin = origin;

        // When the activity is finishing no dialog is shown, and this method does not invoke the
        // callback.
        if (!((Activity) mContext).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("允许访问位置信息吗?");
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Both buttons share this listener.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Without fine-location permission the page is not answered here; the
                        // system is asked with request code 131, and the callback stays in the
                        // fields above.
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((MainActivity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 131);
                        } else {
                            // Grants for this session only: the third argument (retain) is false.
                            callback.invoke(origin, true, false);
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Denies, also without retaining the decision.
                        callback.invoke(origin, false, false);
                    }

                }
            };
            builder.setPositiveButton("允许", listener);
            builder.setNegativeButton("禁止", listener);
            builder.show();
        }
    }


    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    /**
     * Grants the stored prompt with retain set to true; does nothing if no prompt was recorded or
     * its origin is empty. The fields are not cleared, so each later call invokes the same
     * callback again.
     */
    public void setGeoPermissionsCallback() {
        // 同意授权后
        if (this.geoPermissionsCallback != null
                && !TextUtils.isEmpty(this.geoPermissonCallbackOrigin)) {
            this.geoPermissionsCallback.invoke(this.geoPermissonCallbackOrigin, true, true);
        }
    }


    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {

        // Routes through the three-argument overload with the last saved orientation, then also
        // passes the view to the superclass handling.
        onShowCustomView(view, mOriginalOrientation, callback);
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {

        // A show request while a view is already fullscreen is dismissed at once through its own
        // callback, and the current view stays in place.
        if (mCustomView != null) {
            // Hacking protection against crashes.
            callback.onCustomViewHidden();
            return;
        }

        // Store the stuff so we can put it back later.
        if (CommonUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            // Only on Honeycomb or later is the view attached; on older versions nothing is
            // stored. The requestedOrientation argument is not used: the activity is always
            // switched to landscape.
            mFullscreenContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            // Read before switching to landscape so onHideCustomView can put it back.
            mOriginalOrientation = ((Activity) mContext).getRequestedOrientation();
            // Show the custom view.
            ((ViewGroup) mBrowser.getParent()).setVisibility(View.INVISIBLE);
            mFullscreenContainer.setVisibility(View.VISIBLE);
            ((Activity) mContext).getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    /**
     * The browser's parent is made visible before the null check, so even a hide call with no
     * custom view leaves the page visible.
     */
    @Override
    public void onHideCustomView() {

        ((ViewGroup) mBrowser.getParent()).setVisibility(View.VISIBLE);

        if (mCustomView == null) {
            return;
        }

        mCustomView.setVisibility(View.GONE);
        mFullscreenContainer.removeView(mCustomView);
        // Cleared before notifying the callback so that a later onShowCustomView is accepted
        // again.
        mCustomView = null;
        mFullscreenContainer.setVisibility(View.GONE);
        // Exceptions from the callback are swallowed so the orientation and fullscreen flag below
        // are still restored.
        try {
            mCustomViewCallback.onCustomViewHidden();
        } catch (Exception e) {
        }

        ((Activity) mContext).setRequestedOrientation(mOriginalOrientation);
        ((Activity) mContext).getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 设置全屏视频容器
     **/
    public void setVideoFullView(FrameLayout videoFullView) {

        // A null argument keeps the current container instead of clearing it.
        if (videoFullView != null) {
            mFullscreenContainer = videoFullView;
        }
    }

    /**
     * Creates an empty JPEG file in the public Pictures directory, named JPEG_<yyyyMMdd_HHmmss>_
     * followed by the random part File.createTempFile adds, with the .jpg suffix.
     */
    private File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }


    /**
     * Shorter overloads of the single-Uri chooser: no type means any type, and an empty capture
     * keeps the filesystem default.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "*/*");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, "");
    }

    //accept 文件类型 capture 调用系统什么组件
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

        // Source used when neither the capture argument nor the accept string names one.
        String mediaSource = "filesystem";
        // One single-Uri upload at a time: while a callback is pending, a new request returns here
        // and its own callback is not answered.
        if (mBrowser.mUploadMessage != null) {
            return;
        }
        mBrowser.mUploadMessage = uploadMsg;
        String[] acceptTypes = acceptType.split(";");
        String mediaType = acceptTypes[0];
        // Any non-empty capture argument replaces the default source.
        if (capture.length() > 0) {
            mediaSource = capture;
        }
        if (capture.equals("filesystem")) {
            for (String split : acceptTypes) {
                String[] type = split.split("=");
                if (type.length == 2 && "capture".equals(type[0])) {
                    mediaSource = type[1];
                }
            }
        }
        // Reset so an earlier request's photo path is not reused; createCameraIntent sets it again
        // whenever it is called below.
        mCameraFilePath = null;

        // For each known media type, a matching source launches the recorder directly; otherwise a
        // chooser offers the recorder plus a content picker for that type. All use flag 0, the
        // single-Uri result path.
        if (mediaType.equals("image/*")) {
            if (mediaSource.equals("camera")) {
                // 创建相机组件 set mCameraFilePath
                startActivity(createCameraIntent(), 0);
                return;
            }
            Intent intent = createChooserIntent(createCameraIntent());
            intent.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("image/*"));
            startActivity(intent, 0);
            return;
        }

        if (mediaType.equals("video/*")) {
            if (mediaSource.equals("camcorder")) {
                startActivity(createCamcorderIntent(), 0);
                return;
            }
            Intent intent = createChooserIntent(createCamcorderIntent());
            intent.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("video/*"));
            startActivity(intent, 0);
            return;
        }

        if (mediaType.equals("audio/*")) {
            if (mediaSource.equals("microphone")) {
                startActivity(createSoundRecorderIntent(), 0);
                return;
            }
            Intent intent = createChooserIntent(createSoundRecorderIntent());
            intent.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("audio/*"));
            startActivity(intent, 0);
            return;
        }

        // Any other media type opens the default picker, with camera and sound recorder as extra
        // entries.
        startActivity(createDefaultOpenableIntent(), 0);

    }

    /**
     * Always returns true so the web view leaves the request to this client. Mode 1 hands
     * selection to an EventBus subscriber, with uploadImage or cancelUpload answering later; mode
     * 0 launches intents here.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        Logger.debug(fileChooserParams.getMode() + " input mode");

        // Without the permissions checked there, the page is answered with null right away.
        if (!PermissionUtils.checkPermissions((Activity) mContext, 1240, 124)) {
            filePathCallback.onReceiveValue(null);
            return true;
        }

        // Upload mode 1: the callback is kept and a string event naming single or multiple
        // selection is posted on the default EventBus.
        if (AppConfig.getInstance(mContext).uploadMode == 1) {
            mBrowser.mUploadCallback = filePathCallback;
            if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                // 多文件上传
                isMultipleUpload = true;
                EventBus.getDefault().post("upload_file_multiple");
            } else {
                // 单文件上传
                isMultipleUpload = false;
                EventBus.getDefault().post("upload_file_single");
            }

        } else {
            // Modes other than 0 and 1 return without storing or answering the callback.
            if (AppConfig.getInstance(mContext).uploadMode != 0)
                return true;

            // 防止走两次
            if (mBrowser.mUploadCallback != null)
                return true;
            // Stored before launching so startActivity's flag-1 listener can answer it.
            mBrowser.mUploadCallback = filePathCallback;
            // Only the first accept type is read, and it is compared without a subtype: "image"
            // matches, while a value such as "image/png" falls through to the default picker.
            String mediaType = fileChooserParams.getAcceptTypes()[0];
            //初始化 file uri
            mCameraFilePath = null;
            // Same shape as openFileChooser, with the source fixed to filesystem, so each type
            // builds a chooser holding the recorder and a picker, with flag 1.
            if (mediaType.equals("image")) {
                // 拍照优先
                if ("filesystem".equals("camera")) {
                    startActivity(createCameraIntent(), 1);
                    return true;
                }
                Intent intent = createChooserIntent(createCameraIntent());
                intent.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("image"));
                startActivity(intent, 1);
                return true;
            }
            if (mediaType.equals("video")) {
                // 录像优先
                if ("filesystem".equals("camcorder")) {
                    startActivity(createCamcorderIntent(), 1);
                    return true;
                }
                Intent intent = createChooserIntent(createCamcorderIntent());
                intent.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("video"));
                startActivity(intent, 1);
                return true;
            }
            if (mediaType.equals("audio")) {
                // 录音优先
                if ("filesystem".equals("microphone")) {
                    startActivity(createSoundRecorderIntent(), 1);
                    return true;
                }
                Intent intent = createChooserIntent(createSoundRecorderIntent());
                intent.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("audio"));
                startActivity(intent, 1);
                return true;
            }
            startActivity(createDefaultOpenableIntent(), 1);
        }
        return true;
    }

    /**
     * Builds an image-capture Intent that writes to <external
     * storage>/<package>/browser-photos/<currentTimeMillis>.jpg and, as a side effect, records
     * that path and Uri in mCameraFilePath and cameraUri; each call replaces both.
     */
    private Intent createCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStorageDirectory();
        // Fallback kept only if the package lookup throws NameNotFoundException.
        String appPackage = "www.webapp.example";
        try {
            appPackage = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String cameraDirectory = externalDataDir.getPath() + "/" + appPackage + "/browser-photos/";
        mCameraFilePath = cameraDirectory + System.currentTimeMillis() + ".jpg";
        File cameraFile = new File(mCameraFilePath);
        // Creates the parent directories for a new path, or deletes an existing file of the same
        // name so the camera writes a fresh one.
        if (!cameraFile.exists()) {
            cameraFile.getParentFile().mkdirs();
        } else if (cameraFile.exists()) {
            cameraFile.delete();
        }
        cameraUri = Uri.fromFile(cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        return intent;
    }


    /**
     * Launches through the browser's activityResult helper and dispatches the result by flag: 0
     * answers the single-Uri mUploadMessage, 1 answers the Uri-array mUploadCallback. After
     * answering, each path clears its callback so another upload can start.
     */
    private void startActivity(Intent intent, final int flag) {
        mBrowser.activityResult.start(intent, new ActivityResult.ActivityResultListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run(int resultCode, Intent data) {
                switch (flag) {
                    case 0:
                        // Already answered or cleared, for example by cancelUpload, so there is
                        // nothing to deliver.
                        if (mBrowser.mUploadMessage == null) {
                            return;
                        }
                        Uri uri = null;
                        if (data != null && resultCode == Activity.RESULT_OK) {
                            uri = data.getData();
                        }

                        // A camera writing to EXTRA_OUTPUT can return OK with no Intent; then the
                        // recorded photo file is used if it exists, and a media scan is broadcast
                        // for it. A cancelled or failed result delivers null.
                        if (uri == null && data == null && resultCode == Activity.RESULT_OK) {
                            // 没有返回数据时使用拍照文件
                            File cameraFile = new File(mCameraFilePath);
                            if (cameraFile.exists()) {
                                uri = Uri.fromFile(cameraFile);
                                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            }
                        }

                        mBrowser.mUploadMessage.onReceiveValue(uri);
                        mBrowser.mUploadMessage = null;
                        break;
                    case 1:
                        if (mBrowser.mUploadCallback == null) {
                            return;
                        }
                        Uri result = null;
                        if (data != null && resultCode == Activity.RESULT_OK) {
                            result = data.getData();
                        }

                        // With no returned Uri, the camera file Uri is used instead.
                        Uri pickedUri = result == null ? cameraUri : result;
                        String filePath = UriPathUtils.getPath(mContext, pickedUri);
                        // An empty path or one rejected by isValidFile answers the page with null
                        // and clears the callback.
                        if (TextUtils.isEmpty(filePath) || !CommonUtils.isValidFile(filePath)) {
                            mBrowser.mUploadCallback.onReceiveValue(null);
                            mBrowser.mUploadCallback = null;
                            return;
                        }
                        Uri uriFile;
                        // Files with no recognised image format are sent as file Uris; images are
                        // decoded, inserted into the media store, and the content Uri it returns
                        // is sent instead.
                        if (TextUtils.isEmpty(CommonUtils.getImageFormat(filePath))) {
                            uriFile = Uri.fromFile(new File(filePath));
                        } else {
                            Bitmap bitmap = BitmapUtils.getBitmap(filePath);
                            String insertedUri = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, null,
                                    null);
                            // A failed media-store insert also answers null.
                            if (insertedUri == null) {
                                mBrowser.mUploadCallback.onReceiveValue(null);
                                mBrowser.mUploadCallback = null;
                                return;
                            }
                            uriFile = Uri.parse(insertedUri);
                        }
                        // Always a single-element array, even when the page allowed multiple
                        // files.
                        Uri[] uris = new Uri[1];
                        uris[0] = uriFile;

                        mBrowser.mUploadCallback.onReceiveValue(uris);

                        mBrowser.mUploadCallback = null;
                        break;
                }
            }
        });
    }

    /**
     * Picker for any MIME type with camera and sound recorder entries; calling createCameraIntent
     * here also replaces the photo path and Uri fields.
     */
    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // actions including the camera and sound
        // recorder options.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent chooser = createChooserIntent(createCameraIntent(), createSoundRecorderIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        return chooser;
    }

    /*****
     * JAVASCRIPT 对话框
     *****/

    @Override
    public boolean onJsAlert(WebView webView, String url, String message,
                             final JsResult result) {

        // Activity 未结束时才弹框
        if (!((Activity) mContext).isFinishing()) {
            // Each way out of the dialog resolves the JsResult: OK confirms, Cancel and a
            // back-press dismissal cancel. When the activity is finishing no dialog appears, yet
            // true is still returned.
            new android.support.v7.app.AlertDialog.Builder(webView.getContext()).setPositiveButton
                    ("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    result.cancel();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    result.cancel();
                }
            }).setMessage(message).show();
        }
        // Returning true tells the web view this client handles the alert, so it shows no dialog
        // of its own.
        return true;
    }


    @Override
    public boolean onJsConfirm(WebView webView, String url, String message,
                               final JsResult result) {

        // Activity 未结束时才弹框
        if (!((Activity) mContext).isFinishing()) {
            // Same dialog as onJsAlert; which button resolves the JsResult decides the value the
            // page's confirm call receives.
            new android.support.v7.app.AlertDialog.Builder(webView.getContext())
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    result.cancel();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    result.cancel();
                }
            }).setMessage(message).show();
        }

        return true;
    }

    /**
     * Prompts keep the default handling, unlike alert and confirm.
     */
    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
    }

    /**
     * Chooser whose extra entries are the given capture Intents; callers add the main picker
     * afterwards as EXTRA_INTENT. The title is fixed.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择文件上传");
        return chooser;
    }

    /**
     * Picker limited to openable content of the given MIME type.
     */
    private Intent createOpenableIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        return intent;
    }

    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }


    /**
     * Answers whichever upload callbacks are pending with null and clears them, so both chooser
     * paths accept a new request.
     */
    public void cancelUpload() {

        if (mBrowser.mUploadCallback != null) {
            mBrowser.mUploadCallback.onReceiveValue(null);
            mBrowser.mUploadCallback = null;
        }
        if (mBrowser.mUploadMessage != null) {
            mBrowser.mUploadMessage.onReceiveValue(null);
            mBrowser.mUploadMessage = null;
        }
    }

    /**
     * Delivers files chosen elsewhere to the Uri-array callback and clears it; ignored when none
     * is pending. The array is handed over as given, so it may hold several Uris.
     */
    public void uploadImage(Uri[] imageFile) {
        if (mBrowser.mUploadCallback != null) {
            mBrowser.mUploadCallback.onReceiveValue(imageFile);
            mBrowser.mUploadCallback = null;
        }

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        // Forwards progress, 0 to 100, to the listener; the cast means this client must only be
        // attached to X5Browser instances.
        if (x5ChromeClientListener != null) {
            x5ChromeClientListener.pageProgressListener((X5Browser) webView, progress);
        }
    }

}
