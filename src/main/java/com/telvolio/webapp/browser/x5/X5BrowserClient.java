/*
 * Tencent X5 WebView client that handles navigation, resource loading and page lifecycle events.
 * URLs whose scheme is neither http nor file go to Android activities when AppConfig enables
 * openThirdApp. Resource requests are checked against ADFilterTool and, when enabled, swapped for
 * bundled assets listed in Constants.localResourceMap. Page start, finish and error events go to
 * the X5BrowserClientListener, and the title goes to the X5ChromeClientListener. On finish it also
 * syncs cookies and injects JavaScript, and the public clearHistory flag asks for the history to
 * be wiped at the next history update.
 */
package com.telvolio.webapp.browser.x5;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.telvolio.webapp.browser.ADFilterTool;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.config.Constants;
import com.telvolio.webapp.utils.CommonUtils;
import com.telvolio.webapp.utils.Logger;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class X5BrowserClient extends WebViewClient {

    private final X5Browser mBrowser;
    private final Context mContext;
    /**
     * Set to true by callers to clear the WebView history at the next doUpdateVisitedHistory. It
     * is reset to false after that one clear.
     */
    public boolean clearHistory = false;
    private X5BrowserClientListener x5BrowserClientListener;
    private X5ChromeClientListener x5ChromeClientListener;

    public void setX5BrowserClientListener(X5BrowserClientListener x5BrowserClientListener) {
        this.x5BrowserClientListener = x5BrowserClientListener;
    }

    public void setX5ChromeClientListener(X5ChromeClientListener x5ChromeClientListener) {
        this.x5ChromeClientListener = x5ChromeClientListener;
    }

    /**
     * The browser supplies the Context used for config lookups, toasts and activity launches, and
     * the original URL that navigation and page-finish checks compare against.
     */
    public X5BrowserClient(X5Browser browser) {
        this.mBrowser = browser;
        mContext = mBrowser.getContext();
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The hit-test result is used only for logging: unknown-type hits are logged at info level
        // and all others at debug level.
        WebView.HitTestResult hit = webView.getHitTestResult();
        if (hit != null) {
            if (hit.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                Logger.debug(hit.getType() + " === " + url);
            } else {
                Logger.info(hit.getType() + " === " + url);
            }
        }
        // Navigating to either the browser's recorded original URL or the WebView's own original
        // URL turns cache control on before any other handling.
        if (url.equals(mBrowser.getmOriginalUrl())
                || url.equals(webView.getOriginalUrl())) {
            mBrowser.cacheControl(true);
        }

        if (url.equals(webView.getOriginalUrl())) {

        } else if (webView.getOriginalUrl() != null && webView.getOriginalUrl().equals(mBrowser.getmOriginalUrl())) {
            if (url.equals(webView.getOriginalUrl())) {

            } else {

            }
        }
        if (!TextUtils.isEmpty(url) && (!url.startsWith("http") && !url.startsWith("file"))) {
            // 打开第三方应用
            if (AppConfig.getInstance(mContext).openThirdApp) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // An activity is launched only if one resolves for ACTION_VIEW. The true return at
                // the end of this branch keeps the WebView from loading the URL, even when no app
                // matched or the launch threw.
                if (mContext.getPackageManager().resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    try {
                        Logger.info(url);
                        mContext.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return true;
            } else {
                // With the feature off, a toast tells the user that opening third-party apps is
                // not enabled, and false lets the WebView try the URL itself.
                CommonUtils.showToast(mContext, "您没有开通打开第三方软件的功能");
                return false;
            }
        }
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Ad matching, the site split and the map lookup all use the lowercased URL, so
        // localResourceMap keys only match if they are lowercase. The default handler also
        // receives the lowercased URL.
        String lowerUrl = url.toLowerCase();
        if (ADFilterTool.hasAd(mContext, lowerUrl)) {
            // A response with null MIME type, encoding and stream replaces the ad resource with
            // nothing.
            return new WebResourceResponse(null, null, null);
        }
        if (AppConfig.getInstance(mContext).localResourceReplace) {
            // 使用本地资源替代网络资源
            WebResourceResponse response = null;
            // split treats the site type as a regular expression. path[1] is the text after its
            // first match, up to the next match or the end, and it is the key looked up in
            // localResourceMap.
            String type_site = CommonUtils.getSiteType(lowerUrl);
            String[] path = lowerUrl.split(type_site);
            if (path.length > 1) {
                // An empty replacement map skips the lookup and falls through to default loading.
                if (Constants.localResourceMap.size() == 0)
                    return super.shouldInterceptRequest(view, lowerUrl);
                // Only URLs that are both mapped and recognised as images or CSS are replaced.
                // Every matched image is served as image/png, whatever its real format.
                if (Constants.localResourceMap.containsKey(path[1])
                        && CommonUtils.isImage(lowerUrl)) {
                    try {
                        InputStream input = view.getContext().getAssets()
                                .open(Constants.localResourceMap.get(path[1]));
                        response = new WebResourceResponse("image/png", "UTF-8",
                                input);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If the asset cannot be opened, response is still null, and null is returned.
                    return response;
                } else if (Constants.localResourceMap.containsKey(path[1]) && CommonUtils.isCss(lowerUrl)) {
                    try {
                        InputStream input = view.getContext().getAssets()
                                .open(Constants.localResourceMap.get(path[1]));
                        response = new WebResourceResponse("text/css", "UTF-8", input);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return response;
                }
            }
        }
        return super.shouldInterceptRequest(view, lowerUrl);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      WebResourceRequest request) {
        // This overload applies neither ad filtering nor local replacement and always defers to
        // the default.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        x5BrowserClientListener.pageStartedListener((X5Browser) webView, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // The page title is forwarded only when a chrome listener has been set.
        if (x5ChromeClientListener != null) {
            String title = webView.getTitle();
            x5ChromeClientListener.receivedTitleListener((X5Browser) webView, title);
        }
        // createInstance has to run before getInstance. sync then writes the current cookies to
        // persistent storage.
        CookieSyncManager.createInstance(webView.getContext());
        CookieSyncManager.getInstance().sync();
        // Automatic image loading is turned back on if it was off, and it stays on for later
        // pages.
        if (!webView.getSettings().getLoadsImagesAutomatically()) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
        x5BrowserClientListener.pageReadyListener((X5Browser) webView, url);

        // The description is read only for the browser's original URL: the first call defines
        // descFunction, and the second passes its result to the local_telvolio_obj bridge object.
        if(TextUtils.equals(url, mBrowser.getmOriginalUrl())){
            ((X5Browser) webView).loadBaseUrl("javascript:function descFunction(){var metas=document.getElementsByTagName('meta');for(i=0;i<metas.length;i++){if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description'){return metas[i].getAttribute('content');}}return ''}");
            ((X5Browser) webView).loadBaseUrl("javascript:window.local_telvolio_obj.getDescription(descFunction())");
        }
        ((X5Browser) webView).loadBaseUrl("javascript:function charsetFunction() {var metas=document.getElementsByTagName('meta'); for(i=0;i<metas.length;i++) { if(metas[i].hasAttribute('charset')){return metas[i].getAttribute('charset');} if(metas[i].hasAttribute('http-equiv')){ return metas[i].getAttribute('content');}}return '';}");
    }

    /**
     * Returns the UTF-8 URL encoding of the string, e.g. "a b&c" becomes "a+b%26c". If the
     * encoding is reported as unsupported, the empty string is returned.
     */
    private String fmtString(String string) {
        String result = "";
        try {
            result = URLEncoder.encode(string, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request,
                                WebResourceError error) {
        super.onReceivedError(webView, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView webView,
                                    WebResourceRequest request,
                                    WebResourceResponse errorResponse) {
        super.onReceivedHttpError(webView, request, errorResponse);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode,
                                String description, String failingUrl) {
        // The view content is cleared before the failing URL and error code go to the listener,
        // which is skipped when none is set.
        webView.clearView();
        if (x5BrowserClientListener != null) x5BrowserClientListener.pageErrorListener((X5Browser) webView, failingUrl, errorCode);
    }

    ConfirmDialog dialog;

    @Override
    public void onReceivedSslError(WebView webView,
                                   final SslErrorHandler handler, SslError error) {
        // SSL errors get the superclass's default handling. The dialog field above is not used
        // here.
        super.onReceivedSslError(webView, handler, error);
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        super.doUpdateVisitedHistory(webView, url, isReload);
        // The flag is checked after super records the entry. Resetting it means only one history
        // update clears the history.
        if (clearHistory) {
            webView.clearHistory();
            clearHistory = false;
        }
    }

    @Override
    public void onTooManyRedirects(WebView webView, Message cancelMsg,
                                   Message continueMsg) {
        // Redirect loops always continue, because continueMsg is sent and cancelMsg never is.
        continueMsg.sendToTarget();
    }

}
