/*
 * Robolectric tests that drive SdkGoogleLocation11 through extendFunc, as a host would, and read
 * its JSON answers from the extend-func listener. Each call waits until the plug-in registers a
 * location listener, then feeds it a fix built by fix(). run pumps the worker and main loopers
 * until the answer appears. A local LbsServer, reached through UNISDK_LBS_URL, answers the nearby
 * and lbs-tagged requests. The RoadGeocoder shadow makes addresses predictable. Together the tests
 * cover init, getLocation, paging through getNearby, server methods, and the denied-permission and
 * location-off paths.
 */
package com.netease.ntunisdk;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.LbsServer;

/** The plug-in as the host drives it; answers are read where the host gets them (extendFuncCall). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkGoogleLocation11Test.RoadGeocoder.class)
public class SdkGoogleLocation11Test {
    /**
     * The bare request; the tests expect exactly this JSON back whenever no usable location is
     * produced.
     */
    private static final String GET_LOCATION = "{\"methodId\":\"getLocation\"}";
    /**
     * Static, so every test instance in the process reuses one server URL.
     */
    private static String sLbsUrl;

    /** The LBS server, started in this process once, on a free port. */
    static String lbsUrl() throws Exception {
        if (null == sLbsUrl) {
            // Port 0 was requested, so the bound port is read back from the server's address.
            sLbsUrl = "http://127.0.0.1:" + LbsServer.start(0).getAddress().getPort();
        }
        return sLbsUrl;
    }

    /** A geocoder whose address of a point is "<lat> Test Road". */
    @Implements(Geocoder.class)
    public static class RoadGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.US);
            // Example: latitude 31.23 gives "31.23 Test Road", which initAndGetLocation expects as
            // addr.
            address.setAddressLine(0, lat + " Test Road");
            // Exactly one address is returned, whatever max asks for.
            return Collections.singletonList(address);
        }
    }

    /**
     * Every extend-func answer, in arrival order; call and answer read entries by index.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private Activity act;
    private ShadowLocationManager lm;
    private SdkGoogleLocation11 sdk;
    /**
     * Stays -1 until the init callback reports a code; initAndGetLocation expects 0.
     */
    private int finished = -1;
    /**
     * Start value for fix times; each fix() first adds 10 s, so the first fix has time 11000 and
     * every later fix is newer.
     */
    private long time = 1000;

    @Before
    public void setUp() throws Exception {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        lm = shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE));
        // GPS is enabled so that location-on is the default; permissionDeniedThenSettingsOff
        // switches it off.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Sends the plug-in's LBS requests to the local server; this is set before the plug-in is
        // constructed.
        SdkMgr.getInst().setPropStr("UNISDK_LBS_URL", lbsUrl());
        // A non-empty token; nearbyAndServerRequests shows that with an empty one only methodId
        // comes back.
        SdkMgr.getInst().setPropStr("X-LBS-TOKEN", "t0ken");
        sdk = new SdkGoogleLocation11(act);
        sdk.setExtendFuncListener(answers::add);
        // The init result code lands in finished.
        sdk.init(code -> finished = code);
    }

    @Test
    public void initAndGetLocation() throws Exception {
        // Checked without any waiting, so the init callback has already run inside setUp.
        assertEquals(0, finished);
        assertEquals("11.8", sdk.getSDKVersion());
        assertEquals("google_location", sdk.getChannel());
        assertTrue(sdk.hasFeature("INNER_MODE_NO_PAY"));
        grant();
        // The answer nests the fields under location, with longitude named log.
        JSONObject loc = call(GET_LOCATION, fix(31.23, 121.47, 25)).getJSONObject("location");
        assertEquals(31.23, loc.getDouble("lat"), 0);
        assertEquals(121.47, loc.getDouble("log"), 0);
        assertEquals("31.23 Test Road", loc.getString("addr"));
        assertEquals(25, loc.getDouble("accuracy"), 0);
        // gps comes from the Location itself, because fix() creates every fix with GPS_PROVIDER.
        assertEquals("gps", loc.getJSONObject("android").getString("provider"));
        // accuracy 0 is no valid fix
        assertEquals(GET_LOCATION, call(GET_LOCATION, fix(31.23, 121.47, 0)).toString());
    }

    @Test
    public void nearbyAndServerRequests() throws Exception {
        grant();
        // Appears as gameid in the request URL asserted below.
        SdkMgr.getInst().setPropStr("YY_GAMEID", "g1");
        // getReqInfo: the payload and its URL, no request (bob below finds nobody); no scan list yet
        as("dave");
        JSONObject info = call("{\"methodId\":\"getReqInfo\"}", fix(31.23, 121.47, 20));
        // The query carries this fix's lat and log plus the g1 game id.
        assertEquals(lbsUrl() + "/v1/xxxxxx?lat=31.23&log=121.47&gameid=g1", info.getString("reqUrl"));
        assertEquals(0, info.getJSONArray("wifi").length());
        // One scan result; checkIn below expects its BSSID in the kept wifi list.
        ScanResult wifi = new ScanResult();
        wifi.BSSID = "02:00:00:00:00:01";
        shadowOf((WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Collections.singletonList(wifi));
        as("bob");
        String nearby = "{\"methodId\":\"getNearby\",\"limit\":1}";
        // bob is the first user to report, so his list is empty.
        assertEquals(0, call(nearby, fix(31.231, 121.47, 20)).getJSONArray("results").length());
        as("carol");
        // carol's answer is not checked; her call only places a second user near alice.
        call(nearby, fix(31.24, 121.47, 20));
        as("alice");
        // With limit 1, alice gets only the nearest user: bob, 0.001 degrees of latitude away,
        // about 111 m.
        JSONArray res = call(nearby, fix(31.23, 121.47, 20)).getJSONArray("results");
        assertEquals(1, res.length());
        assertNear("bob", 31.231, res.getJSONObject(0));
        // the next page, from alice's previous fix (not the new one)
        res = call("{\"methodId\":\"getNearby\",\"limit\":1,\"cursor\":1}", fix(40, 116, 20)).getJSONArray("results");
        // cursor 1 skips bob and leaves carol, 0.01 degrees away, about 1.1 km.
        assertEquals(1, res.length());
        assertNear("carol", 31.24, res.getJSONObject(0));
        // a tag "lbs" method reaches /v1/<method>, which keeps the report
        JSONObject other = call("{\"methodId\":\"checkIn\",\"tag\":\"lbs\",\"shop\":7}", fix(31.23, 121.47, 20));
        assertEquals("checkIn", other.getString("methodId"));
        // The server reports one checkIn so far, this one.
        assertEquals(1, other.getInt("count"));
        // kept holds what the server received: the request's own shop field, plus the user and
        // wifi the plug-in added.
        JSONObject kept = other.getJSONObject("kept");
        assertEquals(7, kept.getInt("shop"));
        assertEquals("alice", kept.getJSONObject("user").getString("username"));
        assertEquals(wifi.BSSID, kept.getJSONArray("wifi").getJSONObject(0).getString("bssid"));
        // without a token only methodId comes back
        SdkMgr.getInst().setPropStr("X-LBS-TOKEN", "");
        // Comparing the whole string shows that no key other than methodId is present.
        assertEquals("{\"methodId\":\"getNearby\"}", call(nearby, fix(31.23, 121.47, 20)).toString());
    }

    @Test
    public void permissionDeniedThenSettingsOff() throws Exception {
        // No permission has been granted yet, so this call leads to a permission request rather
        // than to listening.
        sdk.extendFunc(GET_LOCATION);
        ShadowActivity sAct = shadowOf(act);
        // run pumps the loopers until the request shows up.
        run(() -> null != sAct.getLastRequestedPermission());
        ShadowActivity.PermissionsRequest req = sAct.getLastRequestedPermission();
        assertTrue(List.of(req.requestedPermissions).contains(ACCESS_FINE_LOCATION));
        // Both permissions are denied; the answer is the bare request, and a toast follows.
        sdk.sdkOnRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(GET_LOCATION, answer(0).toString());
        run(() -> null != ShadowToast.getLatestToast());

        // location off: the settings resolution; cancelled: the last known location
        grant();
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // A network last-known fix at 22.54, which is the value expected after the cancel.
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(22.54, 114.06, 40));
        sdk.extendFunc(GET_LOCATION);
        run(() -> null != sAct.getLastIntentSenderRequest());
        // Cancelling the settings resolution yields the last-known fix; this is answer 1, after
        // the earlier denied one.
        sdk.sdkOnActivityResult(sAct.getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(22.54, answer(1).getJSONObject("location").getDouble("lat"), 0);
    }

    /**
     * Needed before any call() that expects a fix; without it the permission path runs instead.
     */
    private void grant() {
        shadowOf(act.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    private void as(String user) {
        // The user that subsequent requests report as; the server echoes it as username.
        SdkMgr.getInst().setPropStr("FULL_UIN", user);
    }

    /**
     * Every fix is labelled GPS and gets a strictly later time than the one before it.
     */
    private Location fix(double lat, double log, float accuracy) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(log);
        loc.setAccuracy(accuracy);
        loc.setTime(time += 10000);
        return loc;
    }

    /** The host's extendFunc call; the fix comes once the plug-in listens. */
    private JSONObject call(String json, Location fix) throws Exception {
        // Records the current size so that this call's answer, not an earlier one, is returned.
        int n = answers.size();
        sdk.extendFunc(json);
        // The fix must come after a listener is registered, or simulateLocation would reach no
        // one.
        run(() -> !lm.getLocationUpdateListeners().isEmpty());
        lm.simulateLocation(fix);
        return answer(n);
    }

    private JSONObject answer(int i) throws Exception {
        run(() -> answers.size() > i);
        return new JSONObject(answers.get(i));
    }

    private static void assertNear(String user, double lat, JSONObject near) throws Exception {
        assertEquals(user, near.getJSONObject("user").getString("username"));
        float[] metres = new float[1];
        // The expected distance is measured from alice's point, 31.23,121.47, and must match
        // within 0.5 m.
        Location.distanceBetween(31.23, 121.47, lat, 121.47, metres);
        assertEquals(metres[0], near.getDouble("distance"), 0.5);
    }

    /** Runs the worker and main loopers until done holds (10 s at most). */
    private static void run(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Fails the test rather than hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(HandlerThreadUtil.getWorkerThread().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives work on other threads time to progress between rounds.
            Thread.sleep(20);
        }
    }
}
