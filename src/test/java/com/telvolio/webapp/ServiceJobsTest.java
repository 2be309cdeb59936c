/*
 * Tests the page's bridge calls for QR codes, sharing, paying, login and push, from the call to
 * the answer the page gets back. Each test drives the app through bridge() or page(), then checks
 * the last script sent to the page, a toast or a dialog. The outside SDK classes record their last
 * request in static fields such as WXApi.lastRequest and Tencent.lastShareParams, which the tests
 * read. Activity results are fed back by hand through Robolectric's shadows. Answers that arrive
 * from other threads are awaited by polling. setUp and tearDown reset the static and config state
 * that would otherwise carry over from one test to the next.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.momo.weimo.WeiboLogin;
import com.momo.zxing.CaptureActivity;
import com.sun.net.httpserver.HttpServer;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.config.Constants;
import com.tencent.mm.opensdk.WXApi;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** J29 QR, J30 share, J31 pay, J32 login, J33 push: the page's call, the app's components, the SDK stand-ins, the answer to the page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceJobsTest extends AppTestBase {

    /**
     * Set by serve or by the login test; tearDown stops it if a test has not already stopped it
     * and set it to null.
     */
    private HttpServer server;
    /**
     * The shared AppConfig; tests change its fields, and tearDown restores the values the next
     * test starts from.
     */
    private AppConfig config;

    @Before
    public void setUp() {
        config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        // One app per test: receivers of earlier tests' pages must not answer.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // The scan result and scan type are static, and the config is shared, so all of them are
        // put back here rather than per test.
        CaptureActivity.setScanResultForTest(null);
        Constants.qrScanType = 1;
        config.qrResultMode = "0";
        config.qrScanEnabled = true;
        config.shareEnabled = true;
        config.shareImageEnabled = true;
        config.wxPayAppId = config.wxPayMchId = config.wxPayKey = "";
        config.pushType = "1";
    }

    /** The page calls the bridge from its own thread; answers come back on the main thread. */
    private String awaitJs(String part) throws InterruptedException {
        // Polls up to 100 times at 50 ms. It returns the first script that contains part, or else
        // the latest script, which may be null or non-matching, and leaves the verdict to the
        // caller.
        for (int i = 0; i < 100; i++) {
            String js = lastJs();
            if (js != null && js.contains(part)) {
                return js;
            }
            Thread.sleep(50);
        }
        return lastJs();
    }

    private void assertJs(String expected) throws InterruptedException {
        String js = awaitJs(expected);
        // The script is the assertion message, so a failure shows what actually reached the page.
        assertTrue(js, js != null && js.contains(expected));
    }

    private String awaitToast(String text) throws InterruptedException {
        // Idles the main looper on each turn, so a toast posted there from another thread gets
        // shown.
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static byte[] qrPng(String text) throws Exception {
        // The code is drawn as a 240 by 240 bitmap, black where the matrix bit is set and white
        // elsewhere. The class's native graphics mode makes these pixels real, so the app can
        // decode the PNG.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** http://www.webapp-server.example:port/ serving one body. */
    private String serve(final byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The length is known in advance, so it is sent as a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The host name is joined to the port, which is only known after binding.
        return "http://www.webapp-server.example:" + server.getAddress().getPort() + "/";
    }

    /** The camera scanner (stand-in) sees the text and answers the app's request 1000. */
    private void scanSees(String text) {
        // The text the scanner will report; null makes it report nothing.
        CaptureActivity.setScanResultForTest(text);
        // Takes the app's pending request for a result and checks that it was aimed at the
        // scanner.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        // The scanner is created from the app's own Intent, and its shadow then holds the result
        // code and Intent it finished with.
        ShadowActivity scanner = shadowOf(org.robolectric.Robolectric.buildActivity(CaptureActivity.class, request.intent).create().get());
        // Hands that result back to the main activity, as if the scanner had returned it.
        shadowOf(activity).receiveResult(request.intent, scanner.getResultCode(), scanner.getResultIntent());
    }

    private void pickPlatform(int index) {
        // Clicks the item at index in the latest chooser dialog. In these tests, 0 and 1 reach
        // WeChat (1 with scene 1) and 3 reaches Tencent.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        // Idles, so the work the click handler posts runs before the test checks.
        idle();
    }

    @Test
    public void qrScannerResultReachesCallbackOrOpens() throws Exception {
        startMain();
        // The camera permission is granted first, so the bridge can go straight to the scanner.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        bridge().qrcoder("onScan", "onScanResult");
        scanSees("hello 'qr'");
        // Only the prefix is compared, because the quotes in the scanned text may be escaped in
        // the script.
        assertTrue(lastJs().contains("onScan('hello"));

        // Function code 1 (nav button / menu), result mode "1": a url is opened in the page.
        config.qrResultMode = "1";
        // Function code 1 starts a scan from the page's side with no callback name, so the result
        // mode decides the outcome.
        page().getFunction("1");
        scanSees("http://www.webapp-server.example/scanned");
        assertEquals("http://www.webapp-server.example/scanned", shadowOf(webView()).getLastLoadedUrl());

        // Nothing scanned (no camera answer): nothing reaches the page.
        bridge().qrcoderWithCallback("onScan2");
        scanSees(null);
        // The latest script is still the first scan's callback, which shows onScan2 was never
        // called.
        assertTrue(lastJs().contains("onScan('hello"));

        config.qrScanEnabled = false;
        bridge().qrcoder("onScan", "onScanResult");
        // With scanning switched off, the call only shows a toast and starts no scanner.
        assertEquals("您没有开通扫一扫功能哦!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrPhotoAndUrlAreDecoded() throws Exception {
        startMain();
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        bridge().qrPhoto("cb", "onPhotoQr");
        // The gallery answers a photo, the crop app writes the cropped one.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop request names the file it expects through EXTRA_OUTPUT; the test writes the QR
        // PNG there and answers OK, and the app decodes that file.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(qrPng("photo-code"));
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertJs("onPhotoQr('photo-code')");

        String base = serve(qrPng("url-code"));
        // The image is downloaded from the local server and decoded, and its text goes to the
        // named callback.
        bridge().qrUrl("cb", base + "qr.png", "onUrlQr");
        assertJs("onUrlQr('url-code')");

        server.stop(0);
        server = null;
        bridge().qrUrl("cb", base + "qr.png", "onUrlQr");
        // With the server gone the download fails; the toast comes from another thread, so it is
        // awaited.
        assertEquals("未识别到二维码", awaitToast("未识别到二维码"));
    }

    @Test
    public void shareReachesSdkAndResultReachesPage() throws Exception {
        startMain();
        // The page names the platform: WeChat (not installed here) answers, the page hears "0" (not shared).
        bridge().share("{\"title\":\"T\",\"content\":\"C\",\"targetUrl\":\"http://www.webapp-server.example/a\","
                + "\"imageurl\":\"\",\"platform\":\"weixin\",\"callbackMethod\":\"onShare\"}");
        assertJs("onShare('0')");
        // Scene 0 is the WeChat target named by "weixin"; the page still hears '0', because WeChat
        // is not installed.
        assertEquals("http://www.webapp-server.example/a", WXApi.lastRequest.getString("webpageUrl"));
        assertEquals(0, WXApi.lastRequest.getInt("scene"));

        // No platform: the user picks one (QZONE).
        bridge().share("{\"title\":\"T2\",\"content\":\"C2\",\"targetUrl\":\"http://x.example/\",\"callbackMethod\":\"onShare2\"}");
        idle();
        pickPlatform(3);
        assertJs("onShare2('0')");
        assertEquals("T2", Tencent.lastShareParams.getString("title"));

        bridge().share("{\"title\":\"T3\",\"content\":\"C3\",\"platform\":\"SINA\",\"callbackMethod\":\"onSina\"}");
        // A share with no targetUrl or image still reaches the SDK call and answers the callback.
        assertJs("onSina('0')");

        // A page image: picked platform WEIXIN_CIRCLE gets the image.
        bridge().shareImage("{\"imageurl\":\"/sdcard/a.png\",\"callbackMethod\":\"onImg\"}");
        idle();
        pickPlatform(1);
        assertEquals("/sdcard/a.png", WXApi.lastRequest.getString("imagePath"));
        // The image path is passed to WeChat unchanged, with scene 1 for the platform picked at
        // index 1.
        assertEquals(1, WXApi.lastRequest.getInt("scene"));

        bridge().shareMusic("WEIXIN", "Song", "http://i.example/i.png", "http://a.example/s.mp3", "http://l.example/", "tag", "onMusic");
        assertEquals("http://a.example/s.mp3", WXApi.lastRequest.getString("musicDataUrl"));
        assertJs("onMusic('0')");
        bridge().shareVideo("WEIXIN", "Clip", "http://i.example/i.png", "http://v.example/v.mp4", "tag", "onVideo");
        assertEquals("http://v.example/v.mp4", WXApi.lastRequest.getString("videoUrl"));
        assertJs("onVideo('0')");

        // Function code 0: the page hands its share info to webToNavite; Weibo (not installed) answers.
        page().getFunction("0");
        // Function code 0 makes the page run a script that calls webToNavite.onWebShareInfo; the
        // test calls that interface directly, as the page would.
        assertTrue(lastJs().contains("webToNavite.onWebShareInfo"));
        ((WebJsToNative) shadowOf(webView()).getJavascriptInterface("webToNavite")).onWebShareInfo("", "", "");
        idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        pickPlatform(0);
        // With empty share info, the page's current URL becomes the shared link.
        assertEquals(page().getUrl(), WXApi.lastRequest.getString("webpageUrl"));
    }

    @Test
    public void shareDownloadsAndErrors() throws Exception {
        startMain();
        String base = serve(qrPng("any"));
        bridge().shareImageByPlatform("QQ", base + "s.png", "onPlat");
        assertJs("onPlat('0')");
        // The image is downloaded into Constants.downloadPath under a fixed name, and the local
        // path is passed to Tencent.
        assertEquals(new File(Constants.downloadPath, "shareImae.png").getPath(), Tencent.lastShareParams.getString("imageLocalUrl"));

        bridge().shareMultiImage(new String[]{base + "1.png", base + "2.png"}, "two");
        Intent chooser = null;
        // getNextStartedActivity removes each Intent it returns, so started activities are drained
        // until a chooser shows; the downloads run elsewhere, so this is retried for up to about 5
        // s.
        for (int i = 0; i < 100 && (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction())); i++) {
            Thread.sleep(50);
            idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // A cut of the page: the picked platform gets the saved picture.
        // The page's size on a device (this host's WebView never takes a frame).
        ReflectionHelpers.setField(webView(), "mRight", 320);
        // With mLeft and mTop left at 0, these bounds give a 320 by 400 view, so the page can be
        // drawn into a non-empty picture.
        ReflectionHelpers.setField(webView(), "mBottom", 400);
        bridge().shareCutImage("");
        idle();
        pickPlatform(0);
        // The file passed to WeChat must exist and hold data, which shows the page was drawn and
        // saved.
        assertTrue(new File(WXApi.lastRequest.getString("imagePath")).length() > 0);

        bridge().share("{\"title\":\"T\",\"content\":\"\"}");
        // A share needs content: an empty "content" is refused, and a body that is not JSON gets a
        // different toast.
        assertEquals("分享内容不能为空！", ShadowToast.getTextOfLatestToast());
        bridge().share("not json");
        assertEquals("分享数据格式错误！", ShadowToast.getTextOfLatestToast());
        config.shareEnabled = false;
        config.shareImageEnabled = false;
        bridge().shareImage("{\"imageurl\":\"/sdcard/a.png\"}");
        // With both share switches off, the image share shows the share_tip string instead.
        assertEquals(activity.getString(com.telvolio.kfxzluu.R.string.share_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payAnswersUnpaidToTheCallback() throws Exception {
        startMain();
        bridge().pay("app_id=1&biz_content=x", "ALIPAY", "onPay");
        // The result status "4000" from PayTask goes straight to the callback, and the order
        // string reaches PayTask unchanged.
        assertJs("onPay('4000')");
        assertEquals("app_id=1&biz_content=x", PayTask.lastOrderInfo);

        bridge().pay("{\"appid\":\"wx1\",\"prepayid\":\"p1\",\"sign\":\"s\"}", "WEIXIN", "onWxOrder");
        assertJs("onWxOrder('-1')");
        // A WEIXIN order is read as JSON, and its prepayid is passed into the WeChat request.
        assertEquals("p1", WXApi.lastRequest.getString("prepayid"));

        bridge().wxPay("goods", "desc", "paid", "failed", "cancelled", "onWxPay");
        // While any of the app id, merchant id and key is empty, wxPay stops at this toast and
        // sends nothing.
        assertEquals("您的微信支付配置不完整!", ShadowToast.getTextOfLatestToast());
        config.wxPayAppId = "wx1";
        config.wxPayMchId = "m1";
        config.wxPayKey = "k1";
        bridge().wxPay("goods", "desc", "paid", "failed", "cancelled", "onWxPay");
        assertJs("onWxPay('-1')");
        // The fourth argument is the text shown when the payment fails.
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        // The request is signed with 32 upper-case hex digits.
        assertTrue(WXApi.lastRequest.getString("sign").matches("[0-9A-F]{32}"));

        bridge().pay("", "ALIPAY", "onPay");
        // An empty order and an unknown pay type are both refused with a toast before any SDK
        // call.
        assertEquals("订单数据不能为空!", ShadowToast.getTextOfLatestToast());
        bridge().pay("x", "PAYPAL", "onPay");
        assertEquals("未识别的支付类型!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAnswersReachThePage() throws Exception {
        HttpServer https = ServerJobsTest.startTls();
        // The TLS server on port 443 answers the user-info path with a fixed user, whom the app
        // fetches after authorisation.
        https.createContext("/2/users/show.json", exchange -> {
            byte[] body = ("{\"idstr\":\"42\",\"screen_name\":\"Wb\",\"gender\":\"f\",\"location\":\"HZ\","
                    + "\"avatar_large\":\"http://i.example/a.png\"}").getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        https.start();
        server = https;
        // A Weibo client that authorises sign-in is on the device.
        ComponentName weibo = new ComponentName("com.sina.weibo", "com.sina.weibo.Auth");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(weibo);
        IntentFilter filter = new IntentFilter(WeiboLogin.AUTH_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The default category is needed for an implicit Intent to resolve to this activity, so
        // the app finds the Weibo client and starts it for a result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(weibo, filter);
        startMain();

        bridge().login("{\"platform\":\"sina\",\"forwardurl\":\"\",\"callbackMethod\":\"onLogin\"}");
        idle();
        ShadowActivity.IntentForResult auth = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WeiboLogin.AUTH_ACTION, auth.intent.getAction());
        // The uid and tokens stand for the answer of a successful sign-in; the app then asks the
        // server for the user and passes the result to onLogin.
        shadowOf(activity).receiveResult(auth.intent, Activity.RESULT_OK,
                new Intent().putExtra("uid", "42").putExtra("access_token", "tok").putExtra("refresh_token", "ref"));
        String js = awaitJs("onLogin");
        // The user JSON reaches the script as a string argument, so its quotes arrive escaped; the
        // platform is reported in upper case.
        assertTrue(js, js.contains("\\\"openid\\\":\\\"42\\\"") && js.contains("\\\"nickname\\\":\\\"Wb\\\"") && js.contains("\\\"platform\\\":\\\"SINA\\\""));

        bridge().login("{\"platform\":\"QQ\",\"forwardurl\":\"\",\"callbackMethod\":\"onLogin\"}");
        assertEquals("QQ is not installed", awaitToast("QQ is not installed"));
        bridge().login("{\"platform\":\"WEIXIN\",\"forwardurl\":\"\",\"callbackMethod\":\"onLogin\"}");
        assertEquals("WeChat is not installed", awaitToast("WeChat is not installed"));
        bridge().login("{\"platform\":\"FB\",\"forwardurl\":\"\",\"callbackMethod\":\"onLogin\"}");
        assertEquals("不支持的登录平台", awaitToast("不支持的登录平台"));
        // Without a forwardurl, the login still goes ahead when a callback is named. With neither
        // given, the call stops at the toast synchronously, so it is not awaited.
        bridge().login("{\"platform\":\"QQ\",\"callbackMethod\":\"onLogin\"}");
        assertEquals("QQ is not installed", awaitToast("QQ is not installed"));
        bridge().login("{\"platform\":\"QQ\"}");
        assertEquals("登录成功后跳转地址与登录成功后回调的js函数不能同时为空！", ShadowToast.getTextOfLatestToast());
    }

    private void startOn(String manufacturer) {
        if (controller != null) {
            // The running main activity is torn down first, so only one instance has registered
            // its push setup when the next one starts.
            controller.pause().stop().destroy();
        }
        // The manufacturer chooses the push vendor when the app starts, as the pushType checks
        // below show.
        ShadowBuild.setManufacturer(manufacturer);
        startMain();
    }

    @Test
    public void pushVendorByDeviceAndItsAnswers() throws Exception {
        startMain();   // the default device: JPush with the manifest's key
        assertEquals("1", config.pushType);
        bridge().registerPushTag("news,sport", "onJTag");
        assertJs("onJTag('1')");
        // Null tags are refused with a toast.
        bridge().registerPushTag(null, "onJTag");
        assertEquals("至少添加一个Tag", ShadowToast.getTextOfLatestToast());
        bridge().getToken("onToken2");   // no Huawei push: no token
        idle();
        // Under JPush, getToken gives no answer, so no script names onToken2.
        assertTrue(!lastJs().contains("onToken2"));

        startOn("HUAWEI");
        assertEquals("3", config.pushType);
        bridge().getToken("onToken");
        // The Huawei token reaches the callback as 32 lower-case hex digits.
        assertTrue(awaitJs("onToken").matches("(?s).*onToken\\('[0-9a-f]{32}'\\).*"));

        startOn("Xiaomi");
        assertEquals("2", config.pushType);
        bridge().registerPushTag("news,sport", "onTag");
        assertJs("onTag('1')");
    }
}
