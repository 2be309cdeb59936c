/*
 * Handles the page events of a LocalBrowser that need native UI. Progress goes to the optional
 * listener. A video's fullscreen view is moved into a separate container while the browser's
 * parent is hidden and the activity turns landscape. File inputs either post an EventBus event for
 * the app's own picker or open a system chooser through the browser's ActivityResult. Location
 * prompts and JS alerts and confirms become dialogs. The pending upload callback lives on the
 * browser in mUploadCallback and is answered and cleared by uploadImage or cancelUpload.
 */
package com.telvolio.webapp.browser.local;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.PermissionUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 系统 WebView 的 ChromeClient: 进度、全屏视频、文件上传、定位授权、JS 对话框 (同 X5BrowserChromeClient)
 */
public class LocalBrowserChromeClient extends WebChromeClient {

    /**
     * Taken from the browser and cast to Activity throughout, so the browser must be created with
     * an Activity context.
     */
    private final Context mContext;
    private final LocalBrowser mBrowser;

    // 全屏视频
    private FrameLayout mFullscreenContainer;
    /**
     * Non-null exactly while a fullscreen view is shown. onShowCustomView uses it to refuse a
     * second view, and onHideCustomView uses it to know something needs removing.
     */
    private View mCustomView;
    /**
     * Told the view is hidden when fullscreen ends, so the page leaves its fullscreen state.
     */
    private CustomViewCallback mCustomViewCallback;
    private VideoFullScreenCallback videoFullScreenCallback;

    /**
     * Kept with its origin so setGeoPermissionsCallback can grant access after the runtime
     * permission dialog, whose answer arrives outside this prompt.
     */
    private GeolocationPermissions.Callback geoPermissionsCallback;
    private String geoPermissonCallbackOrigin;

    private LocalChromeClientListener localChromeClientListener;
    /**
     * Set from the chooser mode on the uploadMode 1 path and read back by the app's picker through
     * isMultipleUpload.
     */
    private boolean isMultipleUpload;
    /**
     * File address the last camera intent was told to write to; used when the camera returns OK
     * with no data.
     */
    private Uri cameraUri;

    /**
     * The video container may be null here; fullscreen is then refused until setVideoFullView
     * supplies one.
     */
    public LocalBrowserChromeClient(LocalBrowser browser, FrameLayout videoFullView) {
        this.mBrowser = browser;
        this.mContext = browser.getContext();
        this.mFullscreenContainer = videoFullView;
    }

    public void setLocalChromeClientListener(LocalChromeClientListener localChromeClientListener) {
        this.localChromeClientListener = localChromeClientListener;
    }

    public void setVideoFullScreenCallback(VideoFullScreenCallback videoFullScreenCallback) {
        this.videoFullScreenCallback = videoFullScreenCallback;
    }

    /**
     * 设置全屏视频容器, null 时保留原容器
     */
    public void setVideoFullView(FrameLayout videoFullView) {
        if (videoFullView != null) {
            mFullscreenContainer = videoFullView;
        }
    }

    public boolean isMultipleUpload() {
        return isMultipleUpload;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        if (localChromeClientListener != null) {
            // The cast assumes this client is only ever set on a LocalBrowser.
            localChromeClientListener.pageProgressListener((LocalBrowser) view, progress);
        }
    }

    /*****
     * 定位授权
     *****/
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // Stored before the finishing check, so a later setGeoPermissionsCallback can still answer
        // this origin even when no dialog appears.
        this.geoPermissionsCallback = callback;
        this.geoPermissonCallbackOrigin = origin;
        // A dialog cannot be attached to a finishing activity, so none is shown.
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Allow answers the page directly only when the app already holds fine
                    // location; otherwise the system dialog runs and the answer comes later.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // 系统授权后 MainActivity(请求码131) 调 setGeoPermissionsCallback
                        ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 131);
                    } else {
                        // retain false applies the grant to this request only, so the page is
                        // asked again next time.
                        callback.invoke(origin, true, false);
                    }
                } else {
                    // Deny also passes retain false, so the refusal is not remembered.
                    callback.invoke(origin, false, false);
                }
            }
        };
        new AlertDialog.Builder(mContext)
                .setMessage("允许访问位置信息吗?")
                .setPositiveButton("允许", listener)
                .setNegativeButton("禁止", listener)
                .show();
    }

    // 同意授权后
    public void setGeoPermissionsCallback() {
        if (geoPermissionsCallback != null && !TextUtils.isEmpty(geoPermissonCallbackOrigin)) {
            // retain true makes the WebView remember the grant for this origin, so later requests
            // from it skip the prompt.
            geoPermissionsCallback.invoke(geoPermissonCallbackOrigin, true, true);
        }
    }

    /*****
     * 全屏视频
     *****/
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // 同时只显示一个全屏视图
        if (mCustomView != null || mFullscreenContainer == null) {
            // Reporting the view as hidden straight away declines the request and leaves the page
            // out of fullscreen.
            callback.onCustomViewHidden();
            return;
        }
        // The video view moves into the container while the browser's parent is hidden below, so
        // only the video is visible.
        mFullscreenContainer.addView(view);
        mCustomView = view;
        mCustomViewCallback = callback;
        ((ViewGroup) mBrowser.getParent()).setVisibility(View.INVISIBLE);
        mFullscreenContainer.setVisibility(View.VISIBLE);
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (videoFullScreenCallback != null) {
            videoFullScreenCallback.onShowFull();
        }
    }

    @Override
    public void onHideCustomView() {
        ((ViewGroup) mBrowser.getParent()).setVisibility(View.VISIBLE);
        // The browser's parent is shown again even when no fullscreen view exists, so a stray hide
        // call still restores the page.
        if (mCustomView == null) {
            return;
        }
        mFullscreenContainer.removeView(mCustomView);
        mCustomView = null;
        mFullscreenContainer.setVisibility(View.GONE);
        // Invoked after the view is removed; it is non-null whenever mCustomView was set, because
        // both are assigned together.
        mCustomViewCallback.onCustomViewHidden();
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (videoFullScreenCallback != null) {
            videoFullScreenCallback.onHideFull();
        }
    }

    /*****
     * 文件上传
     *****/
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // When PermissionUtils reports missing permissions, the request is answered with null so
        // the page's file input is not left waiting. Returning true tells the WebView this client
        // handled it.
        if (!PermissionUtils.checkPermissions((Activity) mContext, 1240, 124)) {
            filePathCallback.onReceiveValue(null);
            return true;
        }
        // 防止走两次
        if (mBrowser.mUploadCallback != null) {
            // The new request is answered with null while the earlier callback stays pending.
            filePathCallback.onReceiveValue(null);
            return true;
        }
        // Stored on the browser so uploadImage, cancelUpload and the chooser result can all reach
        // it.
        mBrowser.mUploadCallback = filePathCallback;
        // 模式1: 由应用的选择器处理, 结果经 uploadImage / cancelUpload 返回
        if (AppConfig.getInstance(mContext).uploadMode == 1) {
            // The chooser mode is kept so the picker that receives the event can read it back
            // through isMultipleUpload.
            isMultipleUpload = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
            EventBus.getDefault().post(isMultipleUpload ? "upload_file_multiple" : "upload_file_single");
            return true;
        }
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        String mediaType = acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : "";
        Intent extra;
        String openType;
        if (mediaType.startsWith("image")) {
            // createCameraIntent also sets cameraUri, which the result listener checks when the
            // camera returns no data.
            extra = createCameraIntent();
            openType = "image/*";
        } else if (mediaType.startsWith("video")) {
            extra = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            openType = "video/*";
        } else if (mediaType.startsWith("audio")) {
            extra = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            openType = "audio/*";
        } else {
            extra = createCameraIntent();
            openType = "*/*";
        }
        // The content picker is the chooser's main intent and the capture intent is an extra
        // initial option, so the user can pick a file or capture a new one.
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        content.setType(openType);
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{extra});
        chooser.putExtra(Intent.EXTRA_TITLE, "选择文件上传");
        chooser.putExtra(Intent.EXTRA_INTENT, content);
        // The result comes back only if the host forwards onActivityResult to this ActivityResult;
        // until then mUploadCallback stays set.
        mBrowser.activityResult.start(chooser, new ActivityResult.ActivityResultListener() {
            @Override
            public void run(int resultCode, Intent data) {
                Uri uri = null;
                // Any result other than OK, such as backing out of the chooser, leaves uri null
                // and answers the page with null.
                if (resultCode == Activity.RESULT_OK) {
                    uri = data != null ? data.getData() : null;
                    // 相机直接写入 EXTRA_OUTPUT 时无返回数据
                    if (uri == null && cameraUri != null && new File(cameraUri.getPath()).exists()) {
                        uri = cameraUri;
                    }
                }
                // A single chosen Uri is wrapped in a one-element array; uploadImage then answers
                // and clears the stored callback.
                uploadImage(uri == null ? null : new Uri[]{uri});
            }
        });
        return true;
    }

    /**
     * Builds a photo capture intent that writes to a new file named by the current time in
     * milliseconds. The file sits under the package-named browser-photos folder on external
     * storage, and the folder is created if needed.
     */
    private Intent createCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(Environment.getExternalStorageDirectory(), mContext.getPackageName() + "/browser-photos");
        dir.mkdirs();
        cameraUri = Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        return intent;
    }

    /**
     * 取消上传, 回调 null 后清空
     */
    public void cancelUpload() {
        if (mBrowser.mUploadCallback != null) {
            mBrowser.mUploadCallback.onReceiveValue(null);
            // Clearing it lets the next onShowFileChooser pass the duplicate check.
            mBrowser.mUploadCallback = null;
        }
    }

    /**
     * Passes the chosen Uris to the page once and clears the callback. A null array means nothing
     * was chosen, and with no pending request the call does nothing.
     */
    public void uploadImage(Uri[] imageFile) {
        if (mBrowser.mUploadCallback != null) {
            mBrowser.mUploadCallback.onReceiveValue(imageFile);
            mBrowser.mUploadCallback = null;
        }
    }

    /*****
     * JAVASCRIPT 对话框
     *****/
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Alert and confirm share one dialog builder; only confirm gets a cancel button.
        return showJsDialog(view, message, result, false);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        return showJsDialog(view, message, result, true);
    }

    // 确定 -> confirm; 取消(仅确认框)或返回键 -> cancel
    private boolean showJsDialog(WebView view, String message, final JsResult result, boolean withCancel) {
        // The page's script waits on result, so when no dialog can be shown it is cancelled at
        // once instead of being left blocked.
        if (((Activity) mContext).isFinishing()) {
            result.cancel();
            return true;
        }
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
        if (withCancel) {
            builder.setNegativeButton("取消", cancel);
        }
        builder.show();
        // Returning true tells the WebView this client shows the dialog and will answer result
        // itself.
        return true;
    }

    /**
     * 视频全屏/退出全屏通知 (MainActivity 据此隐藏/显示导航栏)
     */
    public interface VideoFullScreenCallback {
        /**
         * Called after the video is in the fullscreen container and landscape has been requested.
         */
        void onShowFull();

        /**
         * Called after the container is cleared and portrait has been requested again.
         */
        void onHideFull();
    }
}
