/*
 * Tests the two jobs the app runs against a server: the ad-filter rule update and the download of
 * the splash ad video. Each test starts a local server through serve. The server answers every
 * path with whatever body holds at request time and records the query it was asked with. startMain
 * launches the app, which queues its services. startedService takes the matching Intent from
 * Robolectric's queue, and the test then builds and runs that service itself. The work runs on
 * other threads, so runFilterService and runVideoService poll until the expected state shows.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebResourceResponse;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.db.entity.AdFilterRule;
import com.telvolio.webapp.service.UpdateFilterIpService;
import com.telvolio.webapp.service.VideoDownloadService;
import com.telvolio.webapp.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** J34 ad-filter update and J35 splash ad video, served by local servers reached through the test hosts file. */
public class ServerJobsTest extends AppTestBase {

    /**
     * The one running server; tests that stop it early set this to null, so tearDown only stops a
     * server that is still up.
     */
    private HttpServer server;
    /**
     * Written on the test thread and read on the server's handler thread; volatile, so a value
     * changed between requests is the one served without restarting the server.
     */
    private volatile String body;
    /**
     * Set by the handler thread on each request and read by the test afterwards.
     */
    private volatile String lastQuery;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // AppConfig is one shared instance, so the ad URL set by the splash test would otherwise
        // stay in place for the tests that follow.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).ad = "";
    }

    /** https://filter-api.example (port 443) with the certificate the test trust store holds. */
    static HttpsServer startTls() throws Exception {
        // The same password opens the PKCS12 file and unlocks its private key for the key manager.
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("src/test/resources/test-tls.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are given, because the server only has to present its own certificate;
        // null trust managers and null randomness leave the defaults.
        ssl.init(kmf.getKeyManagers(), null, null);
        // The port is fixed at 443, so an https URL with no port reaches this server; it is
        // returned unstarted, so the caller can add contexts before start.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return https;
    }

    private void serve(HttpServer s, final String contentType) {
        // A single context at "/" answers every path the app asks for.
        s.createContext("/", exchange -> {
            lastQuery = exchange.getRequestURI().getQuery();
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", contentType);
            // For this server a length of -1 means no body and 0 would mean chunked, so an empty
            // or null body is sent as a bodyless 200.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        s.start();
        server = s;
    }

    /** Runs the filter service the way SplashActivity started it, until it stops itself. */
    private void runFilterService(Intent started) throws Exception {
        UpdateFilterIpService service = Robolectric.buildService(UpdateFilterIpService.class, started)
                .create().startCommand(0, 1).get();
        // Polls up to 100 times at 50 ms (about 5 s), idling the main looper each turn so work
        // posted back to it runs; the service must call stopSelf on success and on failure alike.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private Intent startedService(Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // getNextStartedService removes each Intent it returns, so Intents before the match are
        // dropped; the result is null once the queue is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void filterRulesFromServerAreStoredAndBlockRequests() throws Exception {
        serve(startTls(), "application/json");
        body = "{\"datas\":{\"vno\":\"7\",\"list\":[{\"hots\":\"http://ads.example/banner.js\",\"operator\":1,\"match\":0},"
                + "{\"hots\":\"http://gone.example/\",\"operator\":2,\"match\":1}]}}";
        startMain();
        runFilterService(startedService(UpdateFilterIpService.class));

        // Only the text from "vno=" onward is compared, so vno must be the last parameter:
        // "key=a&vno=0" gives "vno=0". On a first start nothing is stored, and the version is 0.
        assertEquals("vno=0", lastQuery.substring(lastQuery.indexOf("vno=")));
        assertEquals("7", PreferenceUtils.get(activity, "filter_vno", ""));
        // Issue 3: the IP database returns the stored rule; the operator-2 rule is not stored.
        List<AdFilterRule> rules = MainApplication.ipDao.queryAll();
        assertEquals(1, rules.size());
        // The rule's "hots" value becomes its content and its "match" value becomes its type.
        assertEquals("http://ads.example/banner.js", rules.get(0).getContent());
        assertEquals(0, rules.get(0).getType());

        WebResourceResponse blocked = shadowOf(webView()).getWebViewClient()
                .shouldInterceptRequest(webView(), "http://ads.example/banner.js");
        // A non-null response with no data means the request is answered empty instead of loaded;
        // a null response would let the WebView fetch it.
        assertTrue(blocked != null && blocked.getData() == null);

        // The next start asks with the stored version.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A new splash screen queues the service again, passing the stored version as the "vno"
        // extra.
        assertEquals("7", startedService(UpdateFilterIpService.class).getStringExtra("vno"));
    }

    @Test
    public void filterUpdateWithoutUsableDataStoresNothing() throws Exception {
        serve(startTls(), "application/json");
        startMain();
        Intent started = startedService(UpdateFilterIpService.class);
        // The same Intent is reused, so each run is a fresh service instance with the same start
        // arguments.
        for (String answer : new String[]{"{}", "{\"datas\":"}) {   // no data, bad JSON
            body = answer;
            runFilterService(started);
        }
        server.stop(0);
        server = null;
        runFilterService(started);   // no server at all
        // After all three failed runs, no rule and no version have been stored.
        assertTrue(MainApplication.ipDao.queryAll().isEmpty());
        assertEquals("", PreferenceUtils.get(activity, "filter_vno", ""));
    }

    @Test
    public void splashAdVideoIsSavedAndFailedDownloadForgetsIt() throws Exception {
        // Port 0 lets the system choose a free port; it is read back to build the ad URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(http, "video/mp4");
        body = "fake-mp4-bytes";
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance(app).ad = "http://www.webapp-server.example:" + http.getAddress().getPort() + "/ad.mp4";
        startMain();
        runVideoService(startedService(VideoDownloadService.class), app, true);
        // advName holds the path of the saved file, which is read back to check its bytes.
        String path = (String) PreferenceUtils.get(app, "advName", "");
        assertEquals("fake-mp4-bytes", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));

        // The server is gone: the kept video is forgotten.
        PreferenceUtils.put(app, "advObject", "{}");
        server.stop(0);
        server = null;
        Robolectric.buildActivity(SplashActivity.class).setup();
        runVideoService(startedService(VideoDownloadService.class), app, false);
        for (int i = 0; i < 100 && PreferenceUtils.get(app, "advObject", null) != null; i++) {
            Thread.sleep(50);   // removed just after advName
        }
        assertNull(PreferenceUtils.get(app, "advObject", null));
    }

    private void runVideoService(Intent started, Application app, boolean kept) throws Exception {
        Robolectric.buildService(VideoDownloadService.class, started).create().startCommand(0, 1);
        // Loops while the stored advName does not yet match the wanted state: for kept true while
        // it is empty, for kept false while it is set.
        for (int i = 0; i < 100 && kept == "".equals(PreferenceUtils.get(app, "advName", "")); i++) {
            Thread.sleep(50);
        }
        assertEquals(kept, !"".equals(PreferenceUtils.get(app, "advName", "")));
    }
}
