/*
 * Robolectric tests that drive the main activity's page through the system WebView. Each test
 * starts the activity with startMain, then calls the WebViewClient and WebChromeClient callbacks
 * that the shadow WebView captured. It then checks the views, dialogs, toasts, started intents,
 * clipboard and reload counts that result. Shared helpers build stand-alone requests, errors,
 * JsResults and file-chooser params, find and click dialog entries by their shown text, and pump
 * the main looper. Config fields are set on the AppConfig singleton before startMain, and some are
 * flipped later to change how the next callback behaves.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.config.Constants;
import com.telvolio.webapp.db.entity.AdFilterRule;
import com.telvolio.webapp.uiconfig.PartItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/** J10-J13 through the system WebView (LocalBrowser); PageX5Test runs them through X5Browser. */
public class PageTest extends AppTestBase {
    /**
     * Address passed to the callbacks as the current page; the part-item test appends paths to it
     * and matches them with a wildcard pattern.
     */
    protected static final String PAGE = "http://www.webapp-server.example/news";

    /**
     * The same singleton instance the page reads. Fields changed after startMain, such as
     * openThirdApp, localResourceReplace and copyUrlEnabled, are therefore seen by the next
     * callback without a restart.
     */
    protected AppConfig config() {
        return AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs before each test body, so the page is built with WebView type "0" when startMain runs.
     */
    @Before
    public void setUp() {
        config().webViewType = "0";
    }

    /**
     * The map is static, so entries put by one test would otherwise still be present in the next
     * test run in the same process.
     */
    @After
    public void restore() {
        Constants.localResourceMap.clear();
    }

    /**
     * Read on each call from the current WebView's shadow, so it returns whatever client the page
     * registered during startMain.
     */
    protected WebViewClient client() {
        return shadowOf(webView()).getWebViewClient();
    }

    protected WebChromeClient chrome() {
        return shadowOf(webView()).getWebChromeClient();
    }

    protected View root() {
        return page().getRootView();
    }

    /**
     * The request is always main-frame, never a redirect or gesture, uses GET and carries no
     * headers; only the URL varies between calls.
     */
    protected static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Only the code matters to the error page checks; the description is the same fixed text for
     * every code.
     */
    protected static WebResourceError error(final int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "error"; }
        };
    }

    /** Clicks the dialog button (or list item) that shows this text. */
    protected static void click(View view, String text) {
        // Takes the first match in a depth-first walk, so an identical label earlier in the tree
        // wins.
        View found = find(view, text);
        assertNotNull("no " + text, found);
        // performClick returns false when the view has no click listener of its own, which is the
        // case for rows of a dialog's item list. Those clicks are routed through the AdapterView
        // instead, using the row's child index, which equals its adapter position while the list
        // is scrolled to the top.
        if (!found.performClick() && found.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) found.getParent();
            list.performItemClick(found, list.indexOfChild(found), 0);
        }
        // Runs the work the click posted to the main looper, such as dismissing the dialog and
        // delivering results, before the caller asserts.
        idle();
    }

    /**
     * Pre-order search that returns the first TextView (buttons included) whose text equals the
     * given string, or null. contentEquals compares characters, so styled text also matches.
     */
    protected static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fails if the newest dialog has already been dismissed; the decor view is the root that find
     * searches for button and message texts.
     */
    protected static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about five seconds in total, and idles the looper
     * each round. Work finished on another thread that posts its result to the main thread is
     * therefore delivered. If the condition is still false at the end, the final assert fails the
     * test.
     */
    protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Advances the main looper's clock by one second, running delayed tasks such as posted
     * visibility changes that plain idling would leave pending.
     */
    protected static void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /**
     * With no active network info, the activity's connectivity checks report that it is offline.
     */
    protected void offline() {
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    protected String title() {
        return activity.title.getText().toString();
    }

    // ---------- J10 page load ----------

    /** Records whether remote debugging of web contents was ever switched on. */
    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * Static because the shadowed method is static; the test that reads it resets it first.
         */
        static boolean switchedOn;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            // OR-accumulates the value, so a later call with false cannot hide an earlier call
            // that switched debugging on.
            switchedOn |= enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingWebView.class)
    public void pageLoadShowsProgressTitleErrorPageAndReloads() {
        DebuggingWebView.switchedOn = false;
        startMain();
        assertFalse(DebuggingWebView.switchedOn);   // not a debuggable build
        WebView view = webView();
        // The settings must forbid universal file-URL access and never allow mixed content.
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // A started load followed by 40% progress must show the progress bar at exactly that
        // value.
        client().onPageStarted(view, PAGE, null);
        chrome().onProgressChanged(view, 40);
        ProgressBar progress = root().findViewById(R.id.webProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());

        // Loaded and finished with no document title, so the title bar is expected to show the URL
        // itself.
        view.loadUrl(PAGE);
        client().onPageFinished(view, PAGE);
        idle();
        assertEquals(PAGE, title());

        // ERROR_TIMEOUT must map to the timeout text, and the reload button's parent, the error
        // layout, must become visible.
        client().onReceivedError(view, request(PAGE), error(WebViewClient.ERROR_TIMEOUT));
        assertEquals("网络连接超时", ((TextView) root().findViewById(R.id.error)).getText().toString());
        assertEquals(View.VISIBLE, ((View) root().findViewById(R.id.reload).getParent()).getVisibility());
        // Counted relative to the current value, so reloads made during startup do not affect the
        // check.
        int reloads = shadowOf(view).getReloadInvocations();
        root().findViewById(R.id.reload).performClick();
        assertEquals(reloads + 1, shadowOf(view).getReloadInvocations());
        chrome().onProgressChanged(view, 100); // ends the load timer
    }

    @Test
    public void errorPageNamesItsCause() {
        startMain();
        WebView view = webView();
        // ERROR_HOST_LOOKUP is -2 in WebViewClient, which is why the shown code must end with
        // "-2".
        client().onReceivedError(view, request(PAGE), error(WebViewClient.ERROR_HOST_LOOKUP));
        TextView cause = root().findViewById(R.id.error);
        assertEquals("连接错误", cause.getText().toString());
        assertTrue(((TextView) root().findViewById(R.id.errorCode)).getText().toString().endsWith("-2"));

        // Once offline, even a timeout error shows the network-error text, so the missing
        // connection takes priority over the error code.
        offline();
        client().onReceivedError(view, request(PAGE), error(WebViewClient.ERROR_TIMEOUT));
        assertEquals("网络错误", cause.getText().toString());
    }

    @Test
    public void loadingDialogStyleAndTimeoutDialogReloads() throws Exception {
        // Loading dialog on, style "1", timeout setting "1". No onPageFinished is sent, so the
        // load never ends and the timeout dialog must appear within waitFor's five-second budget.
        config().showLoading = true;
        config().loadingStyle = "1";
        config().loadingTimeout70 = "1";
        startMain();
        WebView view = webView();
        client().onPageStarted(view, PAGE, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // waitFor both sleeps and idles, so the timeout fires whether it runs on wall-clock time
        // or on the looper.
        waitFor(() -> find(dialogView(), "数据加载失败") != null);
        int reloads = shadowOf(view).getReloadInvocations();
        click(dialogView(), "重新加载");
        assertEquals(reloads + 1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void pullToRefreshReloadsOrSaysOffline() {
        startMain();
        WebView view = webView();
        View refresh = root().findViewById(R.id.refreshLayout);
        int reloads = shadowOf(view).getReloadInvocations();
        // A full pull must trigger exactly one reload.
        pull(refresh);
        assertEquals(reloads + 1, shadowOf(view).getReloadInvocations());

        client().onPageFinished(view, PAGE); // the reload ends the refresh
        // Offline, the pull shows the no-network toast instead of reloading, so the count stays at
        // reloads + 1.
        offline();
        pull(refresh);
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
        assertEquals(reloads + 1, shadowOf(view).getReloadInvocations());
    }

    /**
     * Drags from y=10 down through ten moves at y=60, 160 … 960 and releases at y=1000 after 2000
     * ms. The 990 px drag is meant to exceed the refresh trigger distance. Starting at the
     * horizontal centre keeps the touch away from the edges.
     */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 1000; y += 100) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 1000, 0));
        idle();
    }

    @Test
    public void partItemSettingsApplyOnItsUrlAndAreRestoredElsewhere() {
        PartItem item = new Gson().fromJson("{url:'" + PAGE + "/*', title:'Part', navState:'0', refreshEnable:'0'}", PartItem.class);
        config().partConfig.items = new ArrayList<PartItem>(Collections.singletonList(item));
        startMain();
        WebView view = webView();
        // Progress and finish for a matching URL apply the item's title instead of the URL; settle
        // lets the delayed navigation-bar change run.
        view.loadUrl(PAGE + "/1");
        chrome().onProgressChanged(view, 50);
        client().onPageFinished(view, PAGE + "/1");
        idle();
        assertEquals("Part", title());
        settle();
        assertEquals(View.GONE, activity.mNavigateLayout.getVisibility());

        // A URL outside the pattern restores the navigation bar. jsNavCallGone must stay false, so
        // the restore is not recorded as a hide requested from JavaScript.
        view.loadUrl("http://www.webapp-server.example/other");
        chrome().onProgressChanged(view, 50);
        settle();
        assertEquals(View.VISIBLE, activity.mNavigateLayout.getVisibility());
        assertFalse(activity.jsNavCallGone);
    }

    @Test
    public void scrollingHidesAndShowsTheBars() {
        // A 300 px upward finger move (600 to 300) must hide the bars. A new gesture moving 300 px
        // down must show them again; each gesture starts with its own ACTION_DOWN.
        config().scrollHideNavigationBar = true;
        startMain();
        View browser = (View) page().getBrowser();
        long t = SystemClock.uptimeMillis();
        browser.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        browser.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        settle();
        assertEquals(View.GONE, activity.mNavigateLayout.getVisibility());

        browser.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 100, 300, 0));
        browser.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, 100, 600, 0));
        settle();
        assertEquals(View.VISIBLE, activity.mNavigateLayout.getVisibility());
    }

    // ---------- J11 links ----------

    @Test
    public void otherSchemesOpenTheirAppOrSayTheFeatureIsOff() {
        startMain();
        // Registering a handler for this exact VIEW intent lets resolution find an app. A true
        // return from shouldOverrideUrlLoading keeps the WebView from loading the tel: URL itself.
        Intent tel = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(tel, dialer);
        assertTrue(client().shouldOverrideUrlLoading(webView(), request("tel:10086")));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("tel:10086"), started.getData());

        // With third-party apps turned off, the same link shows the feature-off toast instead of
        // launching anything.
        config().openThirdApp = false;
        client().shouldOverrideUrlLoading(webView(), request("tel:10086"));
        assertEquals("您没有开通打开第三方软件的功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adFilterRulesGiveBlockedRequestsAnEmptyResponse() {
        startMain();
        // Match 0 treats the stored value as a host and blocks every URL on it. Match 1 stores a
        // full URL, and the request below differs from it only in the host's case yet is still
        // blocked. A blocked request gets a non-null response with null data; an unmatched one
        // gets null, which leaves loading to the WebView.
        AdFilterRule host = new AdFilterRule();
        host.setHost("ads.example.com");
        host.setMatch(0);
        MainApplication.ipDao.insert(host);
        AdFilterRule exact = new AdFilterRule();
        exact.setHost("http://cdn.example.com/track.js");
        exact.setMatch(1);
        MainApplication.ipDao.insert(exact);

        WebResourceResponse blocked = client().shouldInterceptRequest(webView(), request("http://ads.example.com/banner.js"));
        assertNotNull(blocked);
        assertNull(blocked.getData());
        assertNotNull(client().shouldInterceptRequest(webView(), request("http://CDN.example.com/track.js")));
        assertNull(client().shouldInterceptRequest(webView(), request("http://cdn.example.com/app.js")));
    }

    @Test
    public void localResourcesAreServedFromAssets() throws Exception {
        startMain();
        // keyed by the url without its scheme (CommonUtils.getSiteType); an image of the platform's assets
        Constants.localResourceMap.put("www.webapp-server.example/img/logo.png", "webkit/android-weberror.png");
        // The mime type comes from the .png extension, and reading one byte proves the asset
        // stream opened.
        WebResourceResponse r = client().shouldInterceptRequest(webView(), request("http://www.webapp-server.example/img/logo.png"));
        assertEquals("image/png", r.getMimeType());
        assertTrue(r.getData().read() >= 0);

        // With replacement turned off, the same mapped URL falls through to a null response.
        config().localResourceReplace = false;
        assertNull(client().shouldInterceptRequest(webView(), request("http://www.webapp-server.example/img/logo.png")));
    }


    @Test
    public void sslPromptNeverProceeds() {
        startMain();
        // Index 0 records proceed and index 1 records cancel. Index 1 is reset between rounds so
        // each round proves its own cancel. A null SslError is passed, and the prompt must still
        // appear.
        boolean[] answer = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { answer[0] = true; }
            public void cancel() { answer[1] = true; }
        };
        client().onReceivedSslError(webView(), handler, null);
        click(dialogView(), "确定");
        assertFalse(answer[0]);
        assertTrue(answer[1]);
        answer[1] = false;
        client().onReceivedSslError(webView(), handler, null);
        click(dialogView(), "取消");
        assertTrue(answer[1]);
        answer[1] = false;
        client().onReceivedSslError(webView(), handler, null);
        // Cancelling the dialog stands for the back key, and it too must cancel the handler.
        ShadowDialog.getLatestDialog().cancel(); // back
        idle();
        assertTrue(answer[1]);
        assertFalse(answer[0]);
    }

    /**
     * Records only the first completion: 1 for confirm and -1 for cancel. Once done[0] is nonzero,
     * later completions are ignored.
     */
    protected static JsResult jsResult(final int[] done) {
        return new JsResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult result) {
                if (done[0] == 0) {
                    done[0] = result.getResult() ? 1 : -1;
                }
            }
        });
    }

    @Test
    public void jsAlertAndConfirmAnswerThePage() {
        startMain();
        int[] alert = new int[1];
        // A true return means the app shows its own alert; pressing its OK button must confirm the
        // result.
        assertTrue(chrome().onJsAlert(webView(), PAGE, "hello", jsResult(alert)));
        assertNotNull(find(dialogView(), "hello"));
        click(dialogView(), "确定");
        assertEquals(1, alert[0]);

        JsResult confirm = jsResult(new int[1]);
        chrome().onJsConfirm(webView(), PAGE, "sure?", confirm);
        assertNotNull(find(dialogView(), "sure?"));
        click(dialogView(), "取消");
        // The shadow of JsResult reports whether cancel() was called on it.
        assertTrue(shadowOf(confirm).wasCancelled());

        confirm = jsResult(new int[1]);
        chrome().onJsConfirm(webView(), PAGE, "sure?", confirm);
        ShadowDialog.getLatestDialog().cancel(); // back
        idle();
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void geolocationPromptAnswersThePage() {
        startMain();
        final String[] answer = new String[1];
        // The callback folds its three arguments into one string; for example, deny gives PAGE +
        // "falsefalse".
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answer[0] = origin + allow + retain;
        chrome().onGeolocationPermissionsShowPrompt(PAGE, callback);
        click(dialogView(), "禁止");
        assertEquals(PAGE + "falsefalse", answer[0]);

        chrome().onGeolocationPermissionsShowPrompt(PAGE, callback);
        // Allow without the location permission does not answer yet. The answer comes only after
        // the permission result for request code 131 arrives, and then it is allow and retain,
        // "truetrue".
        click(dialogView(), "允许");
        assertEquals(PAGE + "falsefalse", answer[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(131, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals(PAGE + "truetrue", answer[0]);

        // With the permission already granted, Allow answers at once but without retain,
        // "truefalse".
        chrome().onGeolocationPermissionsShowPrompt(PAGE, callback);
        click(dialogView(), "允许");
        assertEquals(PAGE + "truefalse", answer[0]);
    }

    @Test
    public void fullScreenVideoHidesAndRestoresTheNavBar() {
        startMain();
        boolean[] hidden = new boolean[1];
        View video = new View(activity);
        // The custom view callback records that it was invoked, which must happen on
        // onHideCustomView.
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.GONE, activity.mNavigateLayout.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        chrome().onHideCustomView();
        assertEquals(View.VISIBLE, activity.mNavigateLayout.getVisibility());
        assertTrue(hidden[0]);
    }

    // ---------- J12 long press ----------

    protected Dialog longPress(int type, String extra) {
        // The hit test result set here is what the page's long-click listener reads. The listener
        // must return true. If it shows no dialog, the returned dialog is simply the previous
        // latest one, which is why the last check in the link test counts shown dialogs instead.
        shadowOf(webView()).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        assertTrue(shadowOf(webView()).getOnLongClickListener().onLongClick(webView()));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void longPressOnLinkCopiesOrOpensIt() {
        startMain();
        // A plain link hides the image section (type1) and shows the copy-URL action. Copying puts
        // PAGE on the clipboard and closes the menu.
        Dialog menu = longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, PAGE);
        assertEquals(View.GONE, menu.findViewById(R.id.type1).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.copyUrl).getVisibility());
        menu.findViewById(R.id.copyUrl).performClick();
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(menu.isShowing());

        // Opening in a browser starts an ACTION_VIEW intent for the link.
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, PAGE).findViewById(R.id.openBrowser).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(PAGE), open.getData());

        // With both link actions turned off, a long press on a link must show no dialog at all, so
        // the count of shown dialogs must stay the same.
        config().copyUrlEnabled = false;
        config().openBrowserEnabled = false;
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(webView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, PAGE));
        shadowOf(webView()).getOnLongClickListener().onLongClick(webView());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** The WebView's answer to requestFocusNodeHref: the focused link and its image. */
    @Implements(WebView.class)
    public static class FocusedLinkWebView extends ShadowWebView {
        /**
         * Fills the message's bundle with the link as "url" and the image as "src", then delivers
         * it to the handler that supplied the message. For an image-in-link hit, whose extra is
         * null, this is where the page gets both addresses.
         */
        @Implementation
        protected void requestFocusNodeHref(android.os.Message msg) {
            msg.getData().putString("url", PAGE);
            msg.getData().putString("src", "http://www.webapp-server.example/a.png");
            msg.sendToTarget();
        }
    }

    @Test
    @Config(shadows = FocusedLinkWebView.class)
    public void longPressOnImageInLinkOffersBoth() {
        startMain();
        Dialog menu = longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, null);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.type1).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.srcImageLayout).getVisibility());
        menu.findViewById(R.id.copyImageUrl).performClick();
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.webapp-server.example/a.png", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressOnImageSavesItAndDecodesItsQrCode() throws Exception {
        // Storage permission lets the save go ahead. Native graphics mode makes Bitmap encode and
        // decode real pixels, which QR decoding needs.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startMain();
        String image = qrDataUrl("http://www.webapp-server.example/qr");
        Dialog menu = longPress(WebView.HitTestResult.IMAGE_TYPE, image);
        assertEquals(View.GONE, menu.findViewById(R.id.srcImageLayout).getVisibility());
        menu.findViewById(R.id.saveImage).performClick();
        // The saved file's path follows the prefix in the toast; a non-empty file proves the data
        // URL's bytes were written.
        String saved = ShadowToast.getTextOfLatestToast().replace("图片路径：", "");
        assertTrue(new File(saved).length() > 0);

        // Decoding is asynchronous. The result reaches the page as a qrResult('...') call, made
        // either through loadUrl or through the JavaScript that lastJs reports, so both are
        // checked.
        longPress(WebView.HitTestResult.IMAGE_TYPE, image).findViewById(R.id.qrCode).performClick();
        waitFor(() -> String.valueOf(shadowOf(webView()).getLastLoadedUrl() + lastJs()).contains("qrResult('http://www.webapp-server.example/qr')"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressSavesAnHttpImageFromTheServer() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Index 22 is the length of the "data:image/png;base64," prefix, leaving just the PNG
        // bytes.
        final byte[] png = Base64.decode(qrDataUrl("x").substring(22), Base64.DEFAULT);
        // Port 0 lets the system pick a free port on the loopback address; the URL below reuses
        // that port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            // The exact Content-Length is sent, and the saved file must match it byte for byte, so
            // the image is stored without re-encoding.
            exchange.sendResponseHeaders(200, png.length);
            OutputStream out = exchange.getResponseBody();
            out.write(png);
            out.close();
        });
        server.start();
        try {
            startMain();
            String url = "http://www.webapp-server.example:" + server.getAddress().getPort() + "/pic.png";
            longPress(WebView.HitTestResult.IMAGE_TYPE, url).findViewById(R.id.saveImage).performClick();
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片路径："));
            File saved = new File(ShadowToast.getTextOfLatestToast().replace("图片路径：", ""));
            assertEquals(png.length, saved.length());
        } finally {
            // Stopped in finally so a failing assert does not leave the port bound.
            server.stop(0);
        }
    }

    protected static String qrDataUrl(String text) throws Exception {
        // Encodes the text into a 200 × 200 module matrix and writes one opaque black or white
        // pixel per cell, row-major at index y * 200 + x. The bitmap is compressed to PNG (the
        // quality value does not affect PNG), and NO_WRAP keeps the base64 on one line, as a data
        // URL needs.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                pixels[y * 200 + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    // ---------- J13 file upload ----------

    protected static WebChromeClient.FileChooserParams params(final int mode, final String accept) {
        // Offers a single accept type with capture off. createIntent returns null, so the page has
        // to build its own picker intents.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    protected Uri[][] chooseFile(int mode, String item) {
        // The one-element array lets the lambda store the answer. A null answer becomes an empty
        // array, so length 0 means "answered with nothing" while got[0] == null means "not
        // answered". A null item leaves the dialog open for the caller.
        final Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> got[0] = value == null ? new Uri[0] : value;
        assertTrue(chrome().onShowFileChooser(webView(), callback, params(mode, "image/*")));
        idle();
        if (item != null) {
            click(dialogView(), item);
        }
        return got;
    }

    @Test
    public void fileInputPickerVideoAndCameraAnswerThePageAndCancelAnswersNone() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering a camera app lets the capture intent resolve.
        Intent capture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        // FileProvider keeps the roots of the first app it served (an earlier test's dirs)
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        startMain();

        // In multiple-selection mode the "图片" entry must start the picker for images only, with
        // max_count Integer.MAX_VALUE. A returned plain path is answered as a file Uri, and a
        // content string is parsed as it stands.
        Uri[][] got = chooseFile(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "图片");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(picker.getBooleanExtra("image", false) && !picker.getBooleanExtra("video", true));
        assertEquals(Integer.MAX_VALUE, picker.getIntExtra("max_count", 0));
        ArrayList<String> paths = new ArrayList<String>();
        paths.add("/sdcard/DCIM/a.jpg");
        paths.add("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/a.jpg")), got[0][0]);
        assertEquals(Uri.parse("content://media/external/images/media/7"), got[0][1]);

        // Single mode with "视频" asks for videos only with max_count 1, and a cancelled result
        // answers an empty array.
        got = chooseFile(WebChromeClient.FileChooserParams.MODE_OPEN, "视频");
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(picker.getBooleanExtra("video", false) && !picker.getBooleanExtra("image", true));
        assertEquals(1, picker.getIntExtra("max_count", 0));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(0, got[0].length);

        // The camera result carries no data, yet one .jpg Uri must come back: the output file the
        // page set up before launching the capture.
        got = chooseFile(WebChromeClient.FileChooserParams.MODE_OPEN, "拍照");
        Intent shot = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(1, got[0].length);
        assertTrue(got[0][0].getPath().endsWith(".jpg"));

        // Dismissing the choice dialog without picking must still answer the page, with an empty
        // array.
        got = chooseFile(WebChromeClient.FileChooserParams.MODE_OPEN, null);
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(0, got[0].length);
    }

    /** MediaStore's scanner, which the platform calls when an intent carries a camera file Uri. */
    public static class MediaScanner extends android.content.ContentProvider {
        /**
         * Answers any call by wrapping the arg path as a file Uri under EXTRA_STREAM; the other
         * operations return empty values.
         */
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        public boolean onCreate() { return true; }
        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void systemChooserModeAnswersThePage() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Upload mode 0 must start the system ACTION_CHOOSER instead of the app's own dialog. The
        // provider is registered under the "media" authority first.
        config().uploadMode = 0;
        org.robolectric.Robolectric.buildContentProvider(MediaScanner.class).create("media");
        startMain();
        Uri[][] got = chooseFile(WebChromeClient.FileChooserParams.MODE_OPEN, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File chosen = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        java.nio.file.Files.write(chosen.toPath(), "notes".getBytes());
        Uri file = Uri.fromFile(chosen);
        // A real file is written so that the returned data Uri points at existing content; the
        // same Uri must be answered.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, got[0][0]);

        got = chooseFile(WebChromeClient.FileChooserParams.MODE_OPEN, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A small PNG is written so that the chosen file is an image, which takes the image
        // handling path.
        java.nio.file.Files.write(photo.toPath(), Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertNotNull(got[0]); // answered, though MediaStore (the provider above) keeps no copy
    }

    @Test
    public void fileInputWithoutPermissionAnswersNone() {
        // No permissions are granted here, so the chooser must answer at once with an empty array,
        // without showing a dialog to click.
        startMain();
        Uri[][] got = chooseFile(WebChromeClient.FileChooserParams.MODE_OPEN, null);
        assertEquals(0, got[0].length);
    }
}
