/*
 * Hands shares to the per-platform components and can relaunch the app. getInstance stores the
 * latest context on one shared instance, and share and start both use that context, so each call
 * sees whatever context was passed last. share saves the page callback in CameraHelper before
 * dispatching, so the result can be reported later.
 */
package com.telvolio.webapp.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.utils.CameraHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动其他应用: 把分享交给各平台的组件, 或重新启动本应用
 */
public class AppStarter {
    private static AppStarter instance;
    private Context context;

    public static AppStarter getInstance(Context context) {
        if (instance == null) {
            instance = new AppStarter();
        }
        // Replaced on every call, even when the instance already exists.
        instance.context = context;
        return instance;
    }

    /**
     * 分享到平台; type 0 分享链接, 1 分享本地图片(imageurl 为图片路径).
     * 结果由组件以 "weibo_share_callback" 广播回到 WebFragment, 再回调 callback
     */
    public void share(SHARE_MEDIA media, String title, String content, String targetUrl, String imageurl, int type, String callback) {
        CameraHelper.shareCallback = callback;
        // The QQ, QZONE and SINA branches cast the context to Activity, so for them it must be
        // one.
        switch (media) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                WechatComponent wechat = WechatComponent.factory(context,
                        context.getString(R.string.WX_APP_ID), context.getString(R.string.WX_AppSecret));
                // Type 1 sends only the image path; any other type shares a web link.
                if (type == 1) {
                    wechat.shareImage(media.toString(), imageurl);
                } else {
                    wechat.shareWeb(media.toString(), title, content, targetUrl, imageurl);
                }
                break;
            case QQ:
            case QZONE:
                if (type == 1) {
                    TencentComponent.shareImage((Activity) context, media.toString(), imageurl);
                } else {
                    TencentComponent.share((Activity) context, media.toString(), title, content, targetUrl, imageurl);
                }
                break;
            case SINA:
                // The link argument is the image path for type 1 and the target url otherwise.
                WeiboComponent.shareSina((Activity) context, media.toString(), type == 1 ? imageurl : targetUrl,
                        title, content, imageurl, 0, 0);
                break;
        }
    }

    /**
     * 多图分享: 交给系统的分享选择器
     */
    public static void shareImages(Activity activity, String description, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : paths) {
            // Each local path becomes a file Uri, in the same order.
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_TEXT, description);
        // The description serves as both the shared text and the chooser title.
        activity.startActivity(Intent.createChooser(intent, description));
    }

    /**
     * 重新启动本应用
     */
    public static void start() {
        if (instance == null) {
            // Does nothing until getInstance has stored a context.
            return;
        }
        Context context = instance.context;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK allows starting from a context that is not an activity; CLEAR_TOP drops any
        // activities above an existing launch activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
