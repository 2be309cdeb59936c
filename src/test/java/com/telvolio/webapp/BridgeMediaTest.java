/*
 * Robolectric tests that call the page bridge (bridge()) and check how the app handles downloads,
 * image viewers, the video player and background audio. For a download, serve() starts a loopback
 * file server, start() opens the main screen and sets aside the services it starts by itself, and
 * a bridge call queues a service intent. startedDownload() picks up that intent, and runDownload()
 * runs the service and polls the page's JavaScript until the last URL gets its result. The server
 * field and the static Constants values are shared between helpers, so both are reset after each
 * test.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.jsyh.video.VideoActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.config.Constants;
import com.telvolio.webapp.service.DownloadFileExcutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J21 downloads, J22 images, J23 video and audio: started by the page through local_telvolio_obj. */
public class BridgeMediaTest extends AppTestBase {

    /**
     * Null until serve() runs, and set back to null by a test that stops the server itself, so the
     * teardown stops it only once.
     */
    private HttpServer server;

    /**
     * Constants holds static fields, so values set by one test would otherwise carry into the
     * next; this runs before each test and again from teardown.
     */
    @Before
    public void reset() {
        Constants.backgroundAudio = "0";
        Constants.videoUrl = null;
    }

    @After
    public void stopServerAndApp() {
        if (server != null) {
            // A delay of 0 closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
        reset();
    }

    /** The download the running app started last (earlier tests' screens may still listen), or null. */
    private Intent startedDownload() {
        Intent last = null;
        Intent next;
        // Each call removes one intent from the shadow's queue, so this loop empties it and keeps
        // the newest. A later call then sees only services started since; with nothing new it
        // returns null, which the rules test relies on.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            last = next;
        }
        return last;
    }

    /** A local file server reached under the app's server name (mapped to 127.0.0.1 in the test hosts file). */
    private String serve() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body echoes the request path, so a request for /files/a.txt returns "body of
                // /files/a.txt", which the first test compares with the saved file.
                byte[] body = ("body of " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
                // The length is sent before the body is written, and closing the stream ends the
                // exchange.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The URL ends in /files/ so tests can append a file name, and the port is the one the
        // system chose.
        return "http://www.webapp-server.example:" + server.getAddress().getPort() + "/files/";
    }

    /** The main screen, with the services it starts by itself (ad-filter update) set aside. */
    private void start() {
        startMain();
        // Without this, startedDownload() could return a service the screen started on its own
        // instead of one started by the bridge.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    /** The next video player the app started, or null. */
    private Intent nextPlayer() {
        ShadowActivity.IntentForResult started;
        // Skips and consumes every for-result start that is not the video player, so a second call
        // returns null unless a new player was launched.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null
                    && VideoActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started.intent;
            }
        }
        return null;
    }

    private void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** Runs the service the app asked for, then waits until the page has had a result for lastUrl. */
    private String runDownload(Intent start, String lastUrl) throws InterruptedException {
        // Flags 0 and start id 1; the result reaches the page later, so the loop polls instead of
        // asserting at once.
        Robolectric.buildService(DownloadFileExcutorService.class, start).create().startCommand(0, 1);
        String js = null;
        // Up to 100 polls of 100 ms, about ten seconds, stopping once the JavaScript mentions
        // lastUrl; on timeout the last JavaScript seen is returned, possibly null, and the
        // caller's assertion shows it.
        for (int i = 0; i < 100 && (js == null || !js.contains(lastUrl)); i++) {
            Thread.sleep(100);
            js = lastJs();
        }
        return js;
    }

    @Test
    public void downloadFileSavesEveryUrlWithNotificationInstallsApkAndReportsToPage() throws Exception {
        String base = serve();
        start();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge().downloadFile("[\"" + base + "a.txt\",\"" + base + "b.apk\"]", "onDownload");

        Intent start = startedDownload();
        assertEquals(DownloadFileExcutorService.class.getName(), start.getComponent().getClassName());
        // Waits for b.apk because it is the last URL in the list, so a.txt is already done.
        String js = runDownload(start, base + "b.apk");

        // '1' is the success flag passed to the page callback, followed by the URL.
        assertTrue(js, js.contains("window.onDownload('1','" + base + "b.apk')"));
        File dir = new File(Environment.getExternalStorageDirectory(), activity.getPackageName());
        assertEquals("body of /files/a.txt", new String(Files.readAllBytes(new File(dir, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dir, "b.apk").exists());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first notification shown, which must carry the completion text.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("下载完成", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // After an .apk is saved, the app starts a package-installer view of that file.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("b.apk"));
    }

    @Test
    public void downloadFileToPathAndFromPageLink() throws Exception {
        String base = serve();
        start();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The extra argument is a folder under external storage instead of the app's own folder.
        bridge().downloadFile("[\"" + base + "c.txt\"]", "Download", "onSaved");
        String js = runDownload(startedDownload(), base + "c.txt");
        assertTrue(js, js.contains("window.onSaved('1','" + base + "c.txt')"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/c.txt").exists());
        // a long name without an extension
        String notes = base + "minutes-of-the-first-quarter-meeting";
        bridge().downloadFile("[\"" + notes + "\"]", "Download", "onSaved");
        js = runDownload(startedDownload(), notes);
        assertTrue(js, js.contains("window.onSaved('1','" + notes + "')"));

        // a path out of external storage is refused, and the page is told
        bridge().downloadFile("[\"" + base + "d.txt\"]", "../../etc", "onSaved");
        js = runDownload(startedDownload(), base + "d.txt");
        assertTrue(js, js.contains("window.onSaved('0','" + base + "d.txt')"));

        // a download link in the page goes to the same service, into the app's folder
        shadowOf(webView()).getDownloadListener().onDownloadStart(base + "e.txt", "agent", "", "text/plain", 10);
        Intent start = startedDownload();
        // This path passes no page callback, so the test polls for the file instead of for
        // JavaScript.
        Robolectric.buildService(DownloadFileExcutorService.class, start).create().startCommand(0, 1);
        File saved = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/e.txt");
        for (int i = 0; i < 100 && !saved.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(saved.exists());
    }

    @Test
    public void downloadFileRules() throws Exception {
        String base = serve();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        // Permission is denied only after the screen has started, so only the bridge calls below
        // see it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // no callback, or data that is no JSON list: nothing starts
        bridge().downloadFile("[\"" + base + "a.txt\"]", "");
        bridge().downloadFile("not json", "onDownload");
        // A single check covers both bad calls, because startedDownload() drains every queued
        // start.
        assertNull(startedDownload());

        // without storage permission the app asks first, and starts the download once granted
        bridge().downloadFile("[\"" + base + "a.txt\"]", "onDownload");
        assertNull(startedDownload());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grant result 0 is PackageManager.PERMISSION_GRANTED; the download should start on this
        // callback.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(DownloadFileExcutorService.class.getName(),
                startedDownload().getComponent().getClassName());

        // a server that cannot be reached: the page is told it failed
        server.stop(0);
        server = null;
        bridge().downloadFile("[\"" + base + "f.txt\"]", "onDownload");
        String js = runDownload(startedDownload(), base + "f.txt");
        // '0' is the failure flag for the unreachable URL.
        assertTrue(js, js.contains("window.onDownload('0','" + base + "f.txt')"));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification shown : shadowOf(nm).getAllNotifications()) {
            assertNotNull(shown.getSmallIcon());   // Android refuses a notification without one
        }

        // switched off: its own message
        AppConfig.getInstance(activity).downloadEnabled = false;
        try {
            bridge().downloadFile("[\"" + base + "a.txt\"]", "onDownload");
            assertEquals("没有开启此功能!", ShadowToast.getTextOfLatestToast());
        } finally {
            AppConfig.getInstance(activity).downloadEnabled = true;
        }
    }

    @Test
    public void tappingAPageImageShowsThePageImages() {
        startMain();
        bridge().readImageUrl("http://www.webapp-server.example/1.png");
        bridge().readImageUrl("http://www.webapp-server.example/2.png");
        // Marks 2.png as the image under the finger, so the viewer should open on it.
        shadowOf(webView()).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://www.webapp-server.example/2.png"));
        bridge().openImage("http://www.webapp-server.example/2.png");
        // Runs the queued main-looper work that shows the dialog.
        idle();

        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // The pager is the first child of the dialog's content view.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 is 2.png, the second URL read from the page.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void showImagesListsTheGivenImages() {
        startMain();
        bridge().showImages(new String[]{"http://www.webapp-server.example/1.png", "http://www.webapp-server.example/2.png"},
                new String[]{"one", "two"}, "1");
        idle();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());

        // an empty list shows nothing
        viewer.dismiss();
        bridge().showImages(new String[0], new String[0], "1");
        idle();
        // The latest dialog is still the dismissed one, so the empty list opened no new viewer.
        assertEquals(viewer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void openVideoPlaysItInTheVideoPlayer() {
        startMain();
        bridge().openVideo("http://www.webapp-server.example/v.mp4", "Clip");
        idle();
        Intent play = nextPlayer();
        assertEquals("Clip", play.getStringExtra("title"));
        assertEquals("http://www.webapp-server.example/v.mp4", play.getStringExtra("url"));

        // one video at a time, until the player returns
        bridge().openVideo("http://www.webapp-server.example/w.mp4", "");
        idle();
        assertNull(nextPlayer());
        // Delivering the player's result lets the app accept the next video.
        shadowOf(activity).receiveResult(play, Activity.RESULT_OK, null);
        bridge().openVideo("http://www.webapp-server.example/w.mp4", "");
        idle();
        // An empty title is replaced by the configured video title.
        assertEquals(AppConfig.getInstance(activity).getVideoTitle(),
                nextPlayer().getStringExtra("title"));
    }

    @Test
    public void audioBackstageKeepsPageAudioWhenTheAppGoesToBackground() {
        startMain();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        bridge().audioBackstage("1");
        // An empty value leaves the earlier "1" in force, since no focus request follows the
        // pause.
        bridge().audioBackstage("");
        controller.pause();
        assertNull(shadowOf(audio).getLastAudioFocusRequest());
        controller.resume();

        // without it the app takes the audio focus from the page when it goes to the background
        bridge().audioBackstage("0");
        controller.pause();
        // With "0", pausing requests transient audio focus, which interrupts page audio.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        controller.resume();
    }
}
