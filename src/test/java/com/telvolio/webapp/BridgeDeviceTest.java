/*
 * Exercises the bridge's device-facing calls against Robolectric shadows. These cover the
 * clipboard, version and notice state, phone identity, network state and change listening, and
 * launching other apps, browsers, maps and a mini program. They also cover brightness, volumes,
 * vibration and notification sound, screenshot notices and contacts. Two tests check helpers
 * directly: the builder of page callback scripts and the receiver that names network types.
 * FakePhone serves contacts and pictures through content providers the tests register.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.tencent.mm.opensdk.WXApi;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.NetBroadcastReceiver;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** J15-J20: clipboard, device and app info, network, other apps, device controls, contacts through local_telvolio_obj. */
public class BridgeDeviceTest extends AppTestBase {

    /**
     * Clearing EventBus's static default makes the next getDefault call build a new bus, so
     * subscribers registered by earlier tests' pages are gone.
     */
    @Before
    public void freshEventBus() {
        // 别的测试留下的页面钩子不再收消息
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** The next activity the app started, leaving out the system's permission prompts. */
    private Intent nextStarted() {
        // Permission requests are recorded as started activities with the REQUEST_PERMISSIONS
        // action. They are skipped here, so callers see the activity the app itself opened. Each
        // call consumes the intents it reads, and null means none are left.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Some callbacks reach the page through a loaded javascript: URL rather than an evaluated
     * script, so they show up here and not in lastJs.
     */
    private String lastUrl() {
        idle();
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private void grant(String permission, int requestCode) {
        // The request code the app used must match, so each test fixes the code for its feature.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        // Robolectric does not deliver the result by itself. The permission is marked granted, and
        // then the activity's callback is called directly with a granted result.
        shadowOf(activity).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Installs an app with a launcher activity (and, for a browser, a page viewer). */
    private void installApp(String pkg, boolean browser) {
        // The package gets one activity named pkg + ".Main" with a MAIN/LAUNCHER filter, so
        // launch-intent lookups resolve to it.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager spm = shadowOf(app().getPackageManager());
        spm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        spm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, launcher);
        if (browser) {
            // A browser also answers VIEW intents for http URLs in the DEFAULT and BROWSABLE
            // categories.
            IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
            view.addCategory(Intent.CATEGORY_DEFAULT);
            view.addCategory(Intent.CATEGORY_BROWSABLE);
            view.addDataScheme("http");
            spm.addIntentFilterForActivity(main, view);
        }
    }

    private void setNetwork(int type, int subtype) {
        // Builds a connected NetworkInfo of the given type and subtype and makes it the active
        // network the app sees.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    // ---------- rules ----------

    @Test
    public void callbackScriptCallsThePageFunctionWithQuotedArguments() {
        // The script first checks that the named function exists. It then calls the function on
        // window and on every iframe's contentWindow, with each argument in single quotes.
        String js = JavaScriptUtils.geneciCallbackFunction("app.done", "1", "", "ok");
        assertTrue(js.startsWith("javascript:"));
        assertTrue(js.contains("typeof (eval(app.done)) == 'function'"));
        assertTrue(js.contains("window.app.done('1','','ok')"));
        assertTrue(js.contains("iframes[i].contentWindow.app.done('1','','ok')"));
        // A single quote inside an argument is escaped with a backslash, and a call with no
        // arguments gives an empty call.
        assertTrue(JavaScriptUtils.geneciCallbackFunction("done", "it's").contains("window.done('it\\'s')"));
        assertTrue(JavaScriptUtils.geneciCallbackFunction("done").contains("window.done()"));
    }

    @Test
    public void networkTypeIsNamedForThePage() {
        NetBroadcastReceiver receiver = new NetBroadcastReceiver();
        final List<String> types = new ArrayList<String>();
        receiver.setNetChangeListener(new com.telvolio.webapp.browser.listeners.NetChangeListeners() {
            @Override
            public void onNetType(String type) {
                types.add(type);
            }
        });
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Wi-Fi, three mobile subtypes and Ethernet, in the same order as their names in the
        // expected list.
        int[][] nets = {{ConnectivityManager.TYPE_WIFI, 0}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE},
                {ConnectivityManager.TYPE_ETHERNET, 0}};
        for (int[] net : nets) {
            setNetwork(net[0], net[1]);
            receiver.onReceive(app(), change);
        }
        // With no active network, the receiver reports the last entry of the expected list.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        receiver.onReceive(app(), change);
        // A broadcast with another action adds nothing, so seven broadcasts give six names.
        receiver.onReceive(app(), new Intent("other"));
        assertEquals("[wifi, 2G, 3G, 4G, 未知网络, 未连接]", types.toString());
    }

    // ---------- J15 clipboard ----------

    @Test
    public void pageCopiesTextAndReadsClipboard() {
        startMain();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        bridge().getClipboardText("onClip");
        assertNull(lastJs());   // 剪贴板为空: 不回调

        // Copies the page's current URL, which is the default address here, and confirms with a
        // toast.
        bridge().copyUrlToClipboard();
        idle();
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("http://www.webapp-server.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Both quote kinds come back escaped with a backslash. This callback is a bare
        // javascript:name(...) call, with no check that the function exists.
        bridge().copyText("it's \"7\"");
        bridge().getClipboardText("onClip");
        assertEquals("javascript:onClip('it\\'s \\\"7\\\"')", lastJs());
        // A clip holding only a URI is read back as the URI's text.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("http://news.example/a")));
        bridge().getClipboardText("onClip");
        assertEquals("javascript:onClip('http://news.example/a')", lastJs());
    }

    // ---------- J16 device and app info ----------

    @Test
    public void pageGetsVersionsAndNoticeState() {
        startMain();
        // getBuild returns its value directly, while the version code and name go through
        // callbacks.
        assertEquals("1", bridge().getBuild());
        bridge().getVersionCode("onCode");
        assertTrue(lastJs().contains("window.onCode('1')"));
        bridge().getVersionName("onName");
        assertTrue(lastJs().contains("window.onName('1.0')"));
        // With the app's notifications turned off at the system, the page gets '0'.
        shadowOf((android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        bridge().isOpenNotice("onNotice");
        assertTrue(lastJs().contains("window.onNotice('0')"));

        // With pushEnabled off, the call is refused with a toast instead of a callback.
        AppConfig.getInstance(app()).pushEnabled = false;
        bridge().isOpenNotice("onNotice");
        assertEquals("您没有开通此功能！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageGetsDeviceIdAfterPhonePermission() {
        startMain();
        // A fixed device id lets the callback be compared exactly.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        bridge().getDeviceIdentifier("onDevice");
        // The first call has no permission, so it asks with code 140 and answers only after the
        // grant, through a loaded javascript: URL.
        grant(Manifest.permission.READ_PHONE_STATE, 140);
        assertEquals("javascript:onDevice('860000000000001')", lastUrl());

        // 已有权限: 直接回调
        bridge().getDeviceIdentifier("onDevice2");
        assertTrue(lastJs().contains("window.onDevice2('860000000000001')"));
    }

    @Test
    public void pageGetsPhoneInfoAfterPhonePermission() {
        startMain();
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        bridge().setJsPhoneInfo("onPhone");
        // Before the grant, nothing has been sent to the page.
        assertNull(lastJs());
        grant(Manifest.permission.READ_PHONE_STATE, 10131);
        String js = lastJs();
        // The answer is a JSON object passed as a quoted string, so its own quotes arrive escaped.
        // It starts with brand and ends with deviceId.
        assertTrue(js, js.contains("window.onPhone('{\\\"brand\\\":"));
        assertTrue(js, js.contains("\\\"deviceId\\\":\\\"860000000000001\\\"}')"));

        // With phoneInfoEnabled off, the call answers with a toast.
        AppConfig.getInstance(app()).phoneInfoEnabled = false;
        bridge().setJsPhoneInfo("onPhone");
        assertEquals("您没有开启此功能", ShadowToast.getTextOfLatestToast());
    }

    // ---------- J17 network ----------

    @Test
    public void pageReadsNetworkAndListensForChanges() {
        startMain();
        // Wi-Fi is both the reported connection and the active network, so the SSID, the state and
        // the type all describe it.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);

        bridge().getWifiSSID("onSsid");
        // This callback form ends with a semicolon and has no existence check.
        assertEquals("javascript:onSsid('home');", lastJs());
        shadowOf(wifi).setSSID("Cafe \"Blue\"");
        bridge().getWifiSSID("onSsid");
        // Double quotes in the SSID are escaped with a backslash.
        assertEquals("javascript:onSsid('Cafe \\\"Blue\\\"');", lastJs());
        bridge().netWorkState("onState");
        // The state is passed unquoted; a connected Wi-Fi network gives 1.
        assertEquals("javascript:onState(1)", lastJs());
        bridge().getNetType("onType");
        assertTrue(lastJs().contains("window.onType('wifi')"));

        // openNetListen registers for connectivity changes. After the switch to LTE, the broadcast
        // makes the page hear '4G'.
        bridge().openNetListen("onNet");
        idle();
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(lastJs().contains("window.onNet('4G')"));

        bridge().closeNetListen();
        idle();
        // A known callback runs after the listener is closed. If a later broadcast still reached
        // the page, the last script would be the network callback instead.
        bridge().getVersionCode("marker");
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(lastJs().contains("marker"));
    }

    // ---------- J18 other apps ----------

    @Test
    public void pageChecksAndOpensOtherApps() {
        installApp("com.example.shop", false);
        installApp("com.tencent.mm", false);
        startMain();
        bridge().checkAppInstalled("onApp", "com.example.shop");
        // An installed package answers code 1 and any other package code 0, and each answer echoes
        // the package name in the object text.
        assertTrue(lastJs().contains("window.onApp('{code:1,app:com.example.shop}')"));
        bridge().checkAppInstalled("onApp", "com.example.none");
        assertTrue(lastJs().contains("window.onApp('{code:0,app:com.example.none}')"));
        // checkWX answers 1 with com.tencent.mm installed, while checkZFB answers 0 here.
        bridge().checkWX("onWx");
        assertEquals("javascript:onWx(1);", lastJs());
        bridge().checkZFB("onZfb");
        assertEquals("javascript:onZfb(0);", lastJs());

        bridge().openApp("com.example.shop", "onOpen");
        // openApp starts the package's launcher activity and reports code 1.
        assertEquals("com.example.shop.Main", nextStarted().getComponent().getClassName());
        assertTrue(lastJs().contains("window.onOpen('{code:1,app:com.example.shop}')"));
        // 没装的应用: 不打开, 回调 code 0
        bridge().openApp("com.example.none", "onOpen2");
        assertTrue(lastJs().contains("window.onOpen2('{code:0,app:com.example.none}')"));
        assertNull(nextStarted());
    }

    @Test
    public void pageOpensUrlInBrowsers() {
        // Only com.UCMobile is installed with the browser filter. The "UC" name therefore launches
        // it with the URL as data, and the page gets '0'.
        installApp("com.UCMobile", true);
        startMain();
        bridge().openBrowser("onBrowser", "UC", "http://news.example/a");
        Intent uc = nextStarted();
        assertEquals("com.UCMobile.Main", uc.getComponent().getClassName());
        assertEquals("http://news.example/a", uc.getDataString());
        assertTrue(lastJs().contains("window.onBrowser('0')"));

        // A browser name whose package is missing gives a toast and '1'.
        bridge().openBrowser("onBrowser", "QQ", "http://news.example/a");
        assertEquals("未安装指定浏览器", ShadowToast.getTextOfLatestToast());
        assertTrue(lastJs().contains("window.onBrowser('1')"));

        // "SYS" sends a plain view intent that carries the URL.
        bridge().openBrowser("onBrowser", "SYS", "http://news.example/b");
        assertEquals("http://news.example/b", nextStarted().getDataString());

        // 选择浏览器打开
        bridge().awakeOtherWebview("http://news.example/c");
        idle();
        // The chooser lists browsers for the URL, and item 0 is expected to be the one installed
        // above.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent chosen = nextStarted();
        assertEquals("com.UCMobile.Main", chosen.getComponent().getClassName());
        assertEquals("http://news.example/c", chosen.getDataString());
    }

    @Test
    public void pageChecksOpensAndNavigatesMaps() {
        // Only com.autonavi.minimap is added, so GDMap answers code 1 and TXMap code 0.
        installApp("com.autonavi.minimap", false);
        startMain();
        bridge().checkMap("onMap", "GDMap");
        assertTrue(lastJs().contains("window.onMap('{code:1,mapType:GDMap}')"));
        bridge().checkMap("onMap", "TXMap");
        assertTrue(lastJs().contains("window.onMap('{code:0,mapType:TXMap}')"));

        bridge().openMap("onOpen", "GDMap");
        assertEquals("com.autonavi.minimap", nextStarted().getPackage());
        assertTrue(lastJs().contains("window.onOpen('{code:1,mapType:GDMap}')"));

        // The arguments are start latitude, start longitude, destination latitude and destination
        // longitude, then the callback and map type. They appear in the intent data as slat/slon
        // and dlat/dlon.
        bridge().navMap("30.1", "120.2", "30.3", "120.4", "onNav", "GDMap");
        Intent nav = nextStarted();
        assertTrue(nav.getDataString().contains("slat=30.1&slon=120.2"));
        assertTrue(nav.getDataString().contains("dlat=30.3&dlon=120.4"));
        assertTrue(lastJs().contains("window.onNav('{code:1,mapType:GDMap}')"));
        bridge().navMap("30.1", "120.2", "30.3", "120.4", "onNav", "TXMap");
        assertTrue(lastJs().contains("window.onNav('{code:0,mapType:TXMap}')"));

        // An empty map type is refused with a toast.
        bridge().openMap("onOpen", "");
        assertEquals("请输入地图类型", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageOpensMiniProgram() {
        startMain();
        // The mini program id goes into the request's userName, and WXApi records the request
        // type.
        bridge().openXCX("gh_123", "pages/index", "0", "onXcx");
        idle();
        assertEquals(WXApi.TYPE_MINI_PROGRAM, WXApi.lastType);
        assertEquals("gh_123", WXApi.lastRequest.getString("userName"));
        assertTrue(lastJs().contains("window.onXcx('0')"));   // 没有微信: 失败

        // With miniProgramEnabled off, the call answers with a toast.
        AppConfig.getInstance(app()).miniProgramEnabled = false;
        bridge().openXCX("gh_123", "pages/index", "0", "onXcx");
        assertEquals("您没有开启小程序功能!", ShadowToast.getTextOfLatestToast());
    }

    // ---------- J19 device controls ----------

    @Test
    public void pageControlsWindowBrightnessAndScreenshots() {
        startMain();
        // "0" targets the window, whose screenBrightness becomes 102 / 255 = 0.4. keepBright and
        // controlScreenshot set FLAG_KEEP_SCREEN_ON and FLAG_SECURE with "1" and clear them with
        // "0".
        bridge().setBrightness("102", "0");
        bridge().keepBright("1");
        bridge().controlScreenshot("1");
        idle();
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        assertEquals(0.4f, attrs.screenBrightness, 0.001f);
        assertTrue((attrs.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((attrs.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        bridge().keepBright("0");
        bridge().controlScreenshot("0");
        idle();
        attrs = activity.getWindow().getAttributes();
        assertEquals(0, attrs.flags & (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SECURE));

        // 系统亮度
        bridge().setBrightness("77", "1");
        idle();
        // With "1" as the second argument, the system brightness was written instead and its mode
        // set to manual, so getBrightness reads back 77.
        bridge().getBrightness("onBright");
        assertTrue(lastJs().contains("window.onBright('77')"));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void pageSetsAndReadsVolumes() {
        startMain();
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        int musicMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The fraction is scaled by the stream maximum and truncated. With a maximum of 15, 0.6
        // gives level 9, and getMusicVolume reports 9 / 15 = 0.6.
        bridge().setMusicVolume("0.6");
        assertEquals((int) (0.6f * musicMax), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        bridge().getMusicVolume("onMusic");
        assertTrue(lastJs().contains("window.onMusic('" + (int) (0.6f * musicMax) / (float) musicMax + "')"));

        // setVolume works on the system stream, where "1" means the maximum. getVolume reports the
        // ring stream as a fraction, so level 0 gives '0.0'.
        bridge().setVolume("1");
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        bridge().getVolume("onRing");
        assertEquals("javascript:onRing('0.0')", lastJs());

        // 不是数字或为负: 不改
        bridge().setMusicVolume("loud");
        bridge().setMusicVolume("-1");
        assertEquals((int) (0.6f * musicMax), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void pageVibratesAndRings() {
        startMain();
        bridge().vibrator();
        idle();
        // The vibrator is asked for a 500 ms vibration.
        assertEquals(500, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // 通知铃声: 系统播放器开始播放
        Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // ShadowMediaPlayer only prepares sources it has been told about, so the default
        // notification sound is registered with a 1000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every player the app creates is recorded, and the last one must be playing.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Each stream from 0 up to STREAM_ACCESSIBILITY is set to level 5, whichever one the sound
        // uses.
        for (int stream = 0; stream <= AudioManager.STREAM_ACCESSIBILITY; stream++) {
            audio.setStreamVolume(stream, 5, 0);   // 铃声不静音
        }
        bridge().msgRing();
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
    }

    @Test
    public void pageHearsOfNewScreenshots() {
        // FakePhone answers the media authority, which serves the image queries made after a
        // change notice.
        Robolectric.setupContentProvider(FakePhone.class, "media");
        startMain();
        bridge().screenshortLinstener(false, "onShot");
        idle();
        FakePhone.picture = "/sdcard/Pictures/Screenshots/Screenshot_1.png";
        // A change notice on the external images Uri makes the app read the newest picture from
        // FakePhone and pass its path to the page.
        app().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        assertTrue(lastJs().contains("window.onShot('/sdcard/Pictures/Screenshots/Screenshot_1.png')"));

        // 不是截屏的新图片不报
        FakePhone.picture = "/sdcard/DCIM/Camera/IMG_2.jpg";
        app().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        assertFalse(lastJs().contains("IMG_2"));
    }

    // ---------- J20 contacts ----------

    @Test
    public void pagePicksOneContact() {
        // FakePhone answers the contacts authority, so the picked contact and its number can be
        // looked up.
        Robolectric.setupContentProvider(FakePhone.class, "com.android.contacts");
        startMain();
        bridge().getSingleContacts("onPick");
        // READ_CONTACTS is requested with code 10121. After the grant, the app opens the picker
        // for a result with code 10124.
        grant(Manifest.permission.READ_CONTACTS, 10121);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(10124, pick.requestCode);

        Uri chosen = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 2);
        // Returns contact 2 as if the user had picked it. The app then looks up the name and
        // number and sends them as escaped JSON.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        assertTrue(lastJs().contains("window.onPick('{\\\"name\\\":\\\"李四\\\",\\\"phone\\\":\\\"13900000002\\\"}')"));

        // Empties the started-activity queue, so the final check sees only what the empty-callback
        // call starts.
        while (nextStarted() != null) {
            // 清掉已记下的启动
        }
        bridge().getSingleContacts("");   // 空回调: 不打开选择页
        assertNull(nextStarted());
    }

    @Test
    public void pageReadsAllContactsAndAddsOne() {
        Robolectric.setupContentProvider(FakePhone.class, "com.android.contacts");
        startMain();
        // Reading all contacts uses code 10122 and returns both people in table order.
        bridge().getAllContacts("onAll");
        grant(Manifest.permission.READ_CONTACTS, 10122);
        assertTrue(lastJs().contains("window.onAll('[{\\\"name\\\":\\\"张三\\\",\\\"phone\\\":\\\"13800000001\\\"},{\\\"name\\\":\\\"李四\\\",\\\"phone\\\":\\\"13900000002\\\"}]')"));

        bridge().addContact("王五", "13700000003");
        // Adding needs WRITE_CONTACTS with code 10125. The app then makes three inserts: the
        // second holds the display name and the third the number.
        grant(Manifest.permission.WRITE_CONTACTS, 10125);
        assertEquals(3, FakePhone.inserted.size());
        assertEquals("王五", FakePhone.inserted.get(1).getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        assertEquals("13700000003", FakePhone.inserted.get(2).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));

        AppConfig.getInstance(app()).contactsEnabled = false;
        bridge().getAllContacts("onAll");
        assertEquals("您没有开启此功能", ShadowToast.getTextOfLatestToast());
    }

    /** The phone's contacts (two people with one number each; records what is added) and pictures (the newest at {@link #picture}). */
    public static class FakePhone extends ContentProvider {
        /**
         * Static so the test can read what the app inserted; onCreate clears the list each time
         * the provider is set up.
         */
        static List<ContentValues> inserted = new ArrayList<ContentValues>();
        /**
         * The picture path returned for any media query, set by the test before each change
         * notice.
         */
        static String picture;
        private static final String[][] PEOPLE = {{"1", "张三", "13800000001"}, {"2", "李四", "13900000002"}};

        @Override
        public boolean onCreate() {
            inserted.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if ("media".equals(uri.getAuthority())) {
                MatrixCursor pictures = new MatrixCursor(projection);
                // One row holds the picture path and the current time in seconds. MatrixCursor
                // needs the projection to have exactly two columns for this row.
                pictures.addRow(new Object[]{picture, System.currentTimeMillis() / 1000});
                return pictures;
            }
            // Phone queries go to /data/phones. They take the contact id from the first selection
            // argument, or match every person when there are no arguments. Other contact queries
            // take the id from the Uri's last segment, so contacts/2 selects the second person.
            boolean phones = uri.getPath().startsWith("/data/phones");
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] person : PEOPLE) {
                String id = phones ? (args == null ? person[0] : args[0]) : uri.getLastPathSegment();
                if (!person[0].equals(id)) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // _id gives the id, display_name the name, and any other column the number. A
                    // projection of [_id, display_name] for contact 2 therefore yields ["2",
                    // "李四"].
                    row[i] = column.equals("_id") ? person[0] : column.equals("display_name") ? person[1] : person[2];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The new row's id is the number of inserts so far, so three inserts give ids 1, 2 and
            // 3.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
