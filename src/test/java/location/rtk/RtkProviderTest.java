/*
 * Robolectric tests of RtkProvider, run against the engine classes and a local CorsServer. Each
 * test begins from setUp's state: an account, locMode 21, cleared engine values, and a server
 * holding fixed corrections and three ephemeris sets. Main-looper work is drained with idle, and
 * results that arrive from network threads are polled with await.
 */
package location.rtk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.tencentmap.lbssdk.officialservice.RegTxGposListener;
import com.tencent.tencentmap.lbssdk.officialservice.TencentRtkJni;
import com.tencent.tencentmap.lbssdk.officialservice.TxGposListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import cors.CorsServer;

@RunWith(RobolectricTestRunner.class)
public class RtkProviderTest {
    /**
     * These 512 bytes are what the server returns as corrections; seed 7 in setUp makes them the
     * same on every run.
     */
    private final byte[] corrections = new byte[512];
    private CorsServer server;
    private RtkProvider provider;

    @Before
    public void setUp() throws Exception {
        AppContext.set(RuntimeEnvironment.getApplication());
        Account account = AccountManager.getInstance(AppContext.get()).getAccount();
        account.userId = "user_1";
        account.appKey = "KEY1";
        Log.rtkLogOn = true;
        Log.txLogOn = true;
        // These fields are static, so they are reset before each test; 21 is a mode in which start
        // runs the engine.
        RtkProvider.locMode = 21;
        RtkProvider.beidouSupport = 0;
        TencentRtkJni.values.clear();
        new Random(7).nextBytes(corrections);
        server = new CorsServer(RtkProvider.defaultKey, RtkProvider.defaultPass, corrections,
                Map.of("GPS", "GPS eph;".getBytes(), "BDS", "BDS eph;".getBytes(), "GAL", "GAL eph;".getBytes()));
        RtkProvider.corsHost = server.getHost();
        provider = new RtkProvider();
    }

    @After
    public void tearDown() {
        // Stops the engine, whose running flag is static, so it cannot carry over into the next
        // test.
        provider.stopRtk();
        server.stop();
    }

    private void start() {
        provider.start(Looper.getMainLooper());
        // Handles the messages queued on the main looper, where the provider runs, before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(int what, Object obj) {
        provider.sendMessage(what, 0, 0, obj);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location fix() {
        Location location = new Location("gps");
        location.setLatitude(22.5);
        location.setLongitude(113.75);
        location.setAltitude(40);
        // This time is 80000000 ms into its UTC day, which is 22:13:20, so the GGA time reads
        // 221320.00. 22.5° and 113.75° become 2230.0000 and 11345.0000 in degrees and minutes.
        location.setTime(1700000000000L);
        return location;
    }

    private static GnssMeasurementsEvent measurements() {
        GnssMeasurement gps = new GnssMeasurement();
        gps.setConstellationType(GnssStatus.CONSTELLATION_GPS);
        GnssMeasurement bds = new GnssMeasurement();
        bds.setConstellationType(GnssStatus.CONSTELLATION_BEIDOU);
        return new GnssMeasurementsEvent.Builder().setClock(new GnssClock()).setMeasurements(gps, bds).build();
    }

    private static GnssStatus status(int constellation, int count) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 1; i <= count; i++) {
            builder.addSatellite(constellation, i, 30, 45, 90, true, true, true, false, 0, false, 0);
        }
        return builder.build();
    }

    private static LocationFix fixFrom(String source) {
        Bundle extra = new Bundle();
        extra.putString("gnss_source", source);
        return new LocationFix(extra);
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 200 × 50 ms, about 10 seconds, then fails if the condition still does
        // not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startRunsEngineOnlyInRtkMode() {
        TxGposListener listener = fix -> { };
        provider.setLocationListener(listener);
        start();
        assertTrue(TencentRtkJni.running);
        // The expected device id is the user id without its underscore, then the app key and the
        // SDK tag, so user_1 and KEY1 give user1_KEY1_rtk1.0.0.
        assertEquals("user1_KEY1_" + BuildInfo.sdkTag, TencentRtkJni.deviceId);
        assertEquals(Build.MODEL, TencentRtkJni.deviceType);
        assertSame(listener, RegTxGposListener.listener);
        provider.stopRtk();

        // setLocMode is expected to store 31 as 22 and 0 as 20. With mode 20, a new provider logs
        // "not rtk mode" and leaves the engine stopped.
        RtkProvider.setLocMode(31);
        assertEquals(22, RtkProvider.locMode);
        RtkProvider.setLocMode(0);
        assertEquals(20, RtkProvider.locMode);
        provider = new RtkProvider();
        start();
        assertTrue(logged("not rtk mode"));
        assertFalse(TencentRtkJni.running);
    }

    @Test
    public void fixAndMeasurementsReachEngine() throws Exception {
        // The server is stopped first, so no correction request can succeed and only the fix and
        // measurements handed over directly are checked.
        server.stop();
        start();
        send(6002, fix());
        assertTrue(new String(TencentRtkJni.values.get("loc")).startsWith("Fix,gps,22.500000,113.750000,40.000000,"));
        send(6001, measurements());
        String[] lines = new String(TencentRtkJni.values.get("measurement")).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith("Raw,") && !lines[0].endsWith("TXEPOCHEND"));
        // There is one line per measurement, and only the last ends with the epoch marker; its 5
        // equals GnssStatus.CONSTELLATION_BEIDOU.
        assertTrue(lines[1].endsWith(",5,0.000000,TXEPOCHEND"));
    }

    @Test
    public void shutdownStopsEngineAndRequests() {
        start();
        provider.shutdown();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TencentRtkJni.running);
        assertFalse(provider.getHandler().hasMessages(6010));
        // A correction event like the one the engine dispatches after a fix must now be ignored,
        // so no requestNtripAsync log may appear.
        ListenerRegistry.getInstance().dispatch(new RtkEvent(1002, "dXNlcjpwYXNz", "$GPGGA"));
        assertFalse(logged("requestNtripAsync"));
    }

    @Test
    public void correctionsReachEngine() throws Exception {
        start();
        send(6002, fix());
        // The request runs off the main looper, so the test waits until the engine receives the
        // corrections as plain bytes.
        await(() -> TencentRtkJni.values.containsKey("ntrip"));
        assertArrayEquals(corrections, TencentRtkJni.values.get("ntrip"));
        // The server keeps the request body, which must be the GGA sentence built from fix().
        assertTrue(server.lastGga.startsWith("$GPGGA,221320.00,2230.0000,N,11345.0000,E,1,12,1.0,40.000,M,"));
    }

    @Test
    public void correctionErrorsAreLogged() throws Exception {
        // An empty GGA is rejected before any request, so no "requestNtrip, gga" log follows.
        provider.requestNtrip("dXNlcjpwYXNz", "");
        assertTrue(logged("param not valid"));
        assertFalse(logged("requestNtrip, gga"));

        String gga = "$GPGGA,221320.00,2230.0000,N,11345.0000,E,1,12,1.0,40.000,M,0.0,M,,*5B";
        // A wrong password makes the server answer "account not valid" with status 200. This must
        // be logged as an error and must never reach the engine.
        provider.requestNtrip(Base64Codec.encode((RtkProvider.defaultKey + ":wrong").getBytes()), gga);
        await(() -> logged("ntrip error, account not valid"));
        assertFalse(TencentRtkJni.values.containsKey("ntrip"));

        server.stop();
        // With the server down the connection fails, and this must be logged as "requestNtrip
        // failed".
        provider.requestNtrip("dXNlcjpwYXNz", gga);
        await(() -> logged("requestNtrip failed"));
    }

    @Test
    public void navigationReachesEngine() throws Exception {
        start();
        // Ephemeris is requested only for the measured systems, GPS and then BeiDou, so the
        // server's GAL set is left out.
        send(6001, measurements());
        await(() -> TencentRtkJni.values.containsKey("nav"));
        assertEquals("GPS eph;BDS eph;", new String(TencentRtkJni.values.get("nav")));
    }

    @Test
    public void beidouSupportIsCheckedAndStored() {
        // The assertions expect 11 GPS satellites to leave support undecided at 0, 12 with no
        // BeiDou to set -1, and a single BeiDou satellite to set 1.
        RtkProvider.checkBeidouSupport(status(GnssStatus.CONSTELLATION_GPS, 11));
        assertEquals(0, RtkProvider.beidouSupport);
        RtkProvider.checkBeidouSupport(status(GnssStatus.CONSTELLATION_GPS, 12));
        assertEquals(-1, RtkProvider.beidouSupport);
        RtkProvider.checkBeidouSupport(status(GnssStatus.CONSTELLATION_BEIDOU, 1));
        assertEquals(1, RtkProvider.beidouSupport);
        // After the field is reset, start must restore the 1 stored above.
        RtkProvider.beidouSupport = 0;
        start();
        assertEquals(1, RtkProvider.getBeidouSupport());
    }

    @Test
    public void rtkSourceOfFix() {
        // The sources rtk, beidou and single count as RTK; network, a missing source and a null
        // fix do not.
        assertTrue(RtkProvider.isRtkSource(fixFrom("rtk")));
        assertTrue(RtkProvider.isRtkSource(fixFrom("beidou")));
        assertTrue(RtkProvider.isRtkSource(fixFrom("single")));
        assertFalse(RtkProvider.isRtkSource(fixFrom("network")));
        assertFalse(RtkProvider.isRtkSource(fixFrom(null)));
        assertFalse(RtkProvider.isRtkSource(null));
    }
}
