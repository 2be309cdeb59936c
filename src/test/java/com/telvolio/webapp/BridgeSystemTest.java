/*
 * Robolectric tests that drive the page's native bridge calls for location, fingerprint, step
 * counting, new windows, closing the app and cache, then check what reaches the page. Each test
 * starts the main screen and calls a bridge method. It then feeds the matching shadowed system
 * service with simulated events: location manager, fingerprint manager, sensor manager, or the
 * bound step service. Results are read from lastJs or from the web view's last loaded url after
 * idling the main looper. The AppConfig and step component singletons outlive a test, so a changed
 * config flag is restored in a finally block.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.format.Formatter;

import com.telvolio.webapp.component.SportStepCommponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.today.step.lib.TodayStepService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** J24 location, J25 fingerprint, J26 steps, J27 windows, J28 cache: started by the page through local_telvolio_obj. */
public class BridgeSystemTest extends AppTestBase {

    /**
     * Builds a GPS fix stamped with both the wall-clock time and the elapsed-realtime clock, so
     * every simulated fix carries the clock as ShadowSystemClock has advanced it.
     */
    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The page's function was called with these arguments by the last script. */
    private void assertPage(String call) {
        // Uses contains rather than equals, so any text around the call in the script does not
        // matter, only that the window-prefixed call with these exact quoted arguments is present.
        String js = lastJs();
        assertTrue(js, js.contains("window." + call));
    }

    private String lastUrl() {
        // Idles the main looper first so a loadUrl posted by the bridge has run before the
        // shadow's last loaded url is read.
        idle();
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private LocationManager gps() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Enables the GPS provider in the shadow before any request, because every fix these tests
        // simulate comes from that provider.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    @Test
    public void getLocationReportsOnceForDayZero() {
        startMain();
        // Permission is granted before the call, so the bridge starts locating at once instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = gps();
        bridge().getLocation(0, "onLocation");
        shadowOf(manager).simulateLocation(at(30.5, 114.25));
        assertPage("onLocation('30.5','114.25')");
        // Six seconds pass before the second fix, the same gap the repeating test uses; with day 0
        // the page must still hold only the first fix, 30.5/114.25.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        shadowOf(manager).simulateLocation(at(31.5, 115.25));
        assertPage("onLocation('30.5','114.25')");
    }

    @Test
    public void getLocationAsksPermissionRepeatsAndCancels() {
        startMain();
        LocationManager manager = gps();
        // no permission yet: the page asks, and locating starts once granted
        bridge().getLocation(5, "onLocation");
        // Without the permission, the bridge asks for fine location first and does not locate.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Grant result 0 equals PackageManager.PERMISSION_GRANTED; delivering the result to the
        // page fragment is what starts locating.
        page().onRequestPermissionsResult(10140, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});

        shadowOf(manager).simulateLocation(at(30.5, 114.25));
        assertPage("onLocation('30.5','114.25')");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        shadowOf(manager).simulateLocation(at(31.5, 115.25));
        // With day 5 the later fix also reaches the page, so the last script now carries
        // 31.5/115.25.
        assertPage("onLocation('31.5','115.25')");
        // a negative day cancels
        bridge().getLocation(-1, "onLocation");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        shadowOf(manager).simulateLocation(at(32.5, 116.25));
        // After the cancel, the third fix at 32.5/116.25 never reaches the page; the last call
        // still shows the second fix.
        assertPage("onLocation('31.5','115.25')");
    }

    private static ShadowFingerprintManager fingers(FingerprintManager manager) {
        // Shadow.extract returns the Robolectric shadow behind the system FingerprintManager,
        // which lets the test set hardware, enrolled prints and authentication outcomes.
        return Shadow.extract(manager);
    }

    @Test
    public void checkFingerprintAnswersWhetherTheDeviceHasOne() {
        startMain();
        bridge().checkFingerprint("onCheck");
        // With the shadow's defaults and nothing set, the page is told '0'.
        assertPage("onCheck('0')");
        FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        fingers(manager).setIsHardwareDetected(true);
        // Both detected hardware and at least one enrolled fingerprint are set before the answer
        // becomes '1'.
        fingers(manager).setDefaultFingerprints(1);
        bridge().checkFingerprint("onCheck");
        assertPage("onCheck('1')");
    }

    @Test
    public void fingerprintIdentifiesTheUser() {
        startMain();
        FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        fingers(manager).setIsHardwareDetected(true);
        fingers(manager).setDefaultFingerprints(1);
        bridge().fingerprint("onFinger");
        assertEquals("请按下指纹按钮识别", ShadowToast.getTextOfLatestToast());
        fingers(manager).authenticationSucceeds();
        // This result comes back as a javascript: url with a double-quoted argument, not as the
        // window-call script that the other bridges use.
        assertEquals("javascript:onFinger(\"1\")", lastUrl());

        // three misses fail
        bridge().fingerprint("onFinger");
        fingers(manager).authenticationFails();
        fingers(manager).authenticationFails();
        // After two misses the toast counts down to one attempt left; the third miss reports "0"
        // to the page.
        assertEquals("还可以尝试1次", ShadowToast.getTextOfLatestToast());
        fingers(manager).authenticationFails();
        assertEquals("javascript:onFinger(\"0\")", lastUrl());

        // a callback that is no function name gets nothing
        bridge().fingerprint("alert(1)");
        fingers(manager).authenticationSucceeds();
        // The last loaded url is still the earlier "0" result, which shows that a success with a
        // non-name callback loaded nothing.
        assertEquals("javascript:onFinger(\"0\")", lastUrl());
    }

    @Test
    public void stepCountReachesThePageWhileStepsAreOn() throws Exception {
        startMain();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // A step counter sensor is registered with the shadow sensor manager, so the step service
        // finds one when it starts listening.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        TodayStepService service = Robolectric.buildService(TodayStepService.class).create().get();
        // Binding to TodayStepService from the app is answered with this created service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, TodayStepService.class), service.onBind(null));

        bridge().getStepNum("onSteps");
        // Before openStep, getStepNum only shows a toast and does not call the page.
        assertEquals("您没开启计步功能", ShadowToast.getTextOfLatestToast());
        bridge().openStep();
        idle();
        // Two counter readings of 100 and then 107 arrive; the page is given their difference, 107
        // - 100 = 7.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(counter).setValues(new float[]{100}).setTimestamp(1).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(counter).setValues(new float[]{107}).setTimestamp(2).build());
        bridge().getStepNum("onSteps");
        assertPage("onSteps('7')");

        // The count of unbound connections is taken before closing, so the check below measures
        // only what the closes add.
        int unbound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size();
        bridge().closeStep();
        bridge().closeStep();   // a second close within the second unbinds nothing more
        // Polls up to 50 times at 100 ms, which is five seconds at most, because the step
        // component's open flag is not cleared at once.
        for (int i = 0; i < 50 && SportStepCommponent.getStepInstance().isOpenStport(); i++) {
            Thread.sleep(100);
        }
        assertFalse(SportStepCommponent.getStepInstance().isOpenStport());
        // An extra pause before counting; the two closes together must add exactly one unbound
        // connection.
        Thread.sleep(300);
        assertEquals(unbound + 1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void createWindowsPushesANewPage() {
        startMain();
        WebFragment first = page();
        bridge().createWindows("http://www.webapp-server.example/next");
        idle();
        // The new window is a different page fragment, and it has loaded the given url.
        assertNotSame(first, page());
        assertEquals("http://www.webapp-server.example/next", shadowOf(webView()).getLastLoadedUrl());

        // AppConfig is a shared singleton, so the switch is put back in finally even when the
        // toast assertion fails.
        AppConfig.getInstance(activity).newWindowEnabled = false;
        try {
            bridge().createWindows("http://www.webapp-server.example/next");
            assertEquals("您没有开启打开新窗口功能!", ShadowToast.getTextOfLatestToast());
        } finally {
            AppConfig.getInstance(activity).newWindowEnabled = true;
        }
    }

    @Test
    public void setJsCloseForgetsOrientationAndEndsTheApp() {
        startMain();
        // A stored orientation is set up front so the test can see setJsClose remove it; after
        // removal, the lookup returns the default "".
        PreferenceUtils.put(activity, "js_orientation", "1");
        // The close call runs inside the base class's assertExits.
        assertExits(new Runnable() {
            @Override
            public void run() {
                bridge().setJsClose();
            }
        });
        assertEquals("", PreferenceUtils.get(activity, "js_orientation", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cacheSizeCleanCacheAndCleanData() throws Exception {
        startMain();
        // Writes a 4096-byte file into the cache directory and backdates it by 60000 ms, which is
        // one minute.
        File cached = new File(activity.getCacheDir(), "page.bin");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[4096]);
        out.close();
        cached.setLastModified(System.currentTimeMillis() - 60000);
        // A stored token tells cleanCache, which must keep it, apart from cleanData, which must
        // remove it.
        PreferenceUtils.putString(activity, "token", "abc");

        bridge().getCacheSize("onSize");
        // The expected text is computed with the same Formatter over the whole cache directory,
        // counted recursively, so other files already there are included.
        assertEquals("javascript:onSize('" + Formatter.formatFileSize(activity, sizeOf(activity.getCacheDir())) + "')", lastJs());
        assertTrue(sizeOf(activity.getCacheDir()) >= 4096);

        bridge().cleanCache();
        idle();
        assertFalse(cached.exists());
        assertEquals("abc", PreferenceUtils.get(activity, "token", ""));

        bridge().cleanData();
        idle();
        assertEquals("", PreferenceUtils.get(activity, "token", ""));
        bridge().getCacheSize("onSize");
        assertEquals("javascript:onSize('" + Formatter.formatFileSize(activity, sizeOf(activity.getCacheDir())) + "')", lastJs());
    }

    /**
     * Sums file lengths recursively; listFiles returns null for a non-directory or on an I/O
     * error, and that case adds 0.
     */
    private static long sizeOf(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            size += files[i].isDirectory() ? sizeOf(files[i]) : files[i].length();
        }
        return size;
    }
}
