/*
 * Handles page events for a LocalBrowser on the platform WebView. It picks a cache mode for each
 * navigation and sends links whose scheme is not http or file to other apps. It blocks ad requests
 * and can serve some images and CSS from assets. Start, finish, title and error events go to two
 * optional listeners, which are attached later through setters and checked for null before each
 * use. After each finished load it injects scripts that report the page charset, and on the
 * original URL also its description, through the page object local_telvolio_obj.
 */
package com.telvolio.webapp.browser.local;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvolio.webapp.browser.ADFilterTool;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.config.Constants;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.utils.CommonUtils;
import com.telvolio.webapp.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

public class LocalBrowserClient extends WebViewClient{
    private final LocalBrowser mBrowser;
    private final Context mContext;
    /**
     * Kept in a field so the button listeners built in onReceivedSslError can dismiss it; each SSL
     * error replaces it with a new dialog.
     */
    ConfirmDialog dialog;

    private LocalBrowserClientListener browserClientListener;
    private LocalChromeClientListener localChromeClientListener;

    /**
     * One-shot flag: set it before a load, and the next visited-history update clears the
     * back/forward list and then resets the flag to false, so later navigations keep their
     * history.
     */
    public boolean clearHistory = false;

    public LocalBrowserClient(LocalBrowser browser) {
        this.mBrowser = browser;
        mContext = browser.getContext();
    }

    public void setLocalBrowserClientListener(LocalBrowserClientListener browserClientListener){
        this.browserClientListener = browserClientListener;
    }

    public void setLocalChromeClientListener(LocalChromeClientListener localChromeClientListener){
        this.localChromeClientListener = localChromeClientListener;
    }

    /**
     * 根据url决定缓存策略；非http/file协议的链接交给第三方应用打开（需开通该功能）
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
       // 与一级页面url 一致走缓存 不一致走刷新
        if(url.equals(mBrowser.getmOriginalUrl()) || url.equals(view.getOriginalUrl())){
            // A navigation back to the first-level page, matched by the browser's recorded URL or
            // the view's original URL, may use the cache; both later branches turn caching off and
            // differ only in their debug log.
            mBrowser.cacheControl(true);
        }else if ((view.getOriginalUrl()!=null && view.getOriginalUrl().equals(mBrowser.getmOriginalUrl())) && !url.equals(view.getOriginalUrl())) {
            //url 跳转页面
            mBrowser.cacheControl(false);
            Logger.debug("从 主url 跳转的 on cache");
        }else{
            //其他页面
            Logger.debug("其他 no cache");
            mBrowser.cacheControl(false);
        }

        // Any non-empty URL whose scheme is neither http (which also covers https) nor file, such
        // as a tel: link, counts as an external link.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("file")) {
            if(AppConfig.getInstance(mContext).openThirdApp){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // With openThirdApp on, returning true in both outcomes keeps the WebView from
                // loading the link, even when no app resolves it; a failure to start the activity
                // is ignored.
                if (mContext.getPackageManager()
                        .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                }
                return true;
            }else{
                // With the feature off the user sees a toast, and the link falls through to the
                // default handling, which returns false and lets the WebView try to load it.
                CommonUtils.showToast(mContext,"您没有开通打开第三方软件的功能");
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = null;
        // Lowercasing makes the ad check and the asset lookup case-insensitive, so keys in
        // localResourceMap must be lowercase to match; the lowercased URL is also what goes on to
        // super.
        String lowerUrl = url.toLowerCase(); // 防止大小写
        // ADBlock 规则
        if (ADFilterTool.hasAd(mContext, lowerUrl)) {
            // An empty response with no type, encoding or data replaces the ad, so the request
            // never reaches the network.
            return new WebResourceResponse(null, null, null);
        }

        if (AppConfig.getInstance(mContext).localResourceReplace) {
            // 用assets中的本地资源替换网络资源
            String split = CommonUtils.getSiteType(lowerUrl);
            // split treats the site-type string as a regular expression; the segment after its
            // first match is the lookup key, and a URL with no match yields one element and loads
            // normally.
            String[] sourceUrl= lowerUrl.split(split);
            if(sourceUrl.length > 1){
                // With an empty map nothing can be replaced, so the request is not intercepted.
                if (Constants.localResourceMap.size()==0) {
                    return super.shouldInterceptRequest(view, lowerUrl);
                }
                // 匹配图片和css
                if (Constants.localResourceMap.containsKey(sourceUrl[1]) && CommonUtils.isImage(lowerUrl)) {
                    try {
                        // 从assets读取本地资源
                        InputStream is = view.getContext().getAssets()
                                .open(Constants.localResourceMap.get(sourceUrl[1]));
                        response = new WebResourceResponse("image/png", "UTF-8", is);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (Constants.localResourceMap.containsKey(sourceUrl[1]) && CommonUtils.isCss(lowerUrl)) {
                    try {
                        // 从assets读取本地资源
                        InputStream is = view.getContext().getAssets()
                                .open(Constants.localResourceMap.get(sourceUrl[1]));
                        response = new WebResourceResponse("text/css", "UTF-8", is);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    return super.shouldInterceptRequest(view, lowerUrl);
                }
                // A null response, left when the asset could not be opened, tells the WebView to
                // load the resource normally.
                return response;
            }
        }

        return super.shouldInterceptRequest(view, lowerUrl);
    }

    /**
     * The platform default forwards this call to the String overload above, so ad blocking and
     * asset replacement also run on API 21 and later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        return super.shouldInterceptRequest(view, request);
    }
    private boolean filter(String url) {
        return (url.toLowerCase().contains(".jpg")
                || url.toLowerCase().contains(".jpeg")
                || url.toLowerCase().contains(".png")
                || url.toLowerCase().contains(".css")
                || url.toLowerCase().contains(".js")
                || url.toLowerCase().contains(".woff"));
    }

    /**
     * 页面开始加载回调
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        //页面开始加载
        if(browserClientListener != null){
            browserClientListener.pageStartedListener((LocalBrowser) view,url,bitmap);
        }
    }

    /**
     * 页面加载完成
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // Creating the manager and syncing writes the session's cookies to storage after each
        // load.
        CookieSyncManager.createInstance(view.getContext());
        CookieSyncManager.getInstance().sync();

        // If image loading was switched off, it is turned back on here so images appear once the
        // page has finished.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }
        // 获取网页标题
        if(localChromeClientListener != null){
            String title = view.getTitle();
            localChromeClientListener.receivedTitleListener((LocalBrowser)view,title);
        }

        if(browserClientListener != null){
            browserClientListener.pageReadyListener((LocalBrowser) view,url);
        }

        // Only the first-level page reports its description: the first script defines descFunction
        // in the page and the second calls it, so they must run in this order; descFunction
        // returns the content of the first meta named Description or description, else ''. The
        // charset scripts after this block run for every page, and charsetFunction returns the
        // first meta's charset attribute or, if that meta has http-equiv instead, its content,
        // else ''.
        if(TextUtils.equals(url,mBrowser.getmOriginalUrl())){
            //获取网页描述信息，设置分享的desc
            ((LocalBrowser) view).loadBaseUrl("javascript:function descFunction(){var metas=document.getElementsByTagName('meta');for(i=0;i<metas.length;i++){if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description'){return metas[i].getAttribute('content');}}return ''}");
            ((LocalBrowser) view).loadBaseUrl("javascript:window.local_telvolio_obj.getDescription(descFunction())");
        }
       //注入js获取网页的meta信息
        ((LocalBrowser) view).loadBaseUrl("javascript:function charsetFunction() {var metas=document.getElementsByTagName('meta'); for(i=0;i<metas.length;i++) { if(metas[i].hasAttribute('charset')){return metas[i].getAttribute('charset');} if(metas[i].hasAttribute('http-equiv')){ return metas[i].getAttribute('content');}}return '';}");
        ((LocalBrowser) view).loadBaseUrl("javascript:window.local_telvolio_obj.getCharset(charsetFunction())");
    }



    @Override
    public void onLoadResource(WebView view, String url) {
    }


    /**
     * Blanks the partly drawn page with clearView before passing the failing URL and error code to
     * the listener.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        //清除白屏
        view.clearView();
        if(browserClientListener != null){
            browserClientListener.pageErrorListener((LocalBrowser) view,failingUrl,errorCode);
        }

    }

    /**
     * Every choice in the dialog, either button or cancelling it, calls handler.cancel(), so a
     * page with a certificate error is never loaded.
     */
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        dialog = new ConfirmDialog(mContext, "网站安全证书来自未知授权中心\n是否继续", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.cancel(); // Android默认的处理方式
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.cancel();// 无效证书不予接受
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                handler.cancel();
            }
        });
        // 证书无效时不继续加载
        dialog.show();

    }

    // 按需清除历史记录

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (clearHistory) {
            view.clearHistory();
            clearHistory = false;
        }
    }

    // 重定向过多时继续加载
    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // Sending continueMsg tells the WebView to keep following redirects instead of cancelling
        // the load.
        continueMsg.sendToTarget();
    }

}
