/*
 * Runs the whole correction loop once and prints what the engine received. A fix and GNSS
 * measurements go in through the provider's messages, and a local CorsServer answers the
 * correction and ephemeris requests that follow. The engine's running flag is printed after
 * shutdown.
 */
package location.rtk;

import static org.robolectric.Shadows.shadowOf;

import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.Location;
import android.os.HandlerThread;

import com.tencent.tencentmap.lbssdk.officialservice.TencentRtkJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.Random;

import cors.CorsServer;

// The host's part, run with `mvn -B test -Dtest=RtkExample`.
@RunWith(RobolectricTestRunner.class)
public class RtkExample {
    @Test
    public void run() throws Exception {
        AppContext.set(RuntimeEnvironment.getApplication());
        Account account = AccountManager.getInstance(AppContext.get()).getAccount();
        account.userId = "demo_user";
        account.appKey = "DEMOKEY";
        Log.rtkLogOn = true;
        Log.txLogOn = true;
        // Sends the log output captured by Robolectric to standard output, so the provider's logs
        // appear in the run.
        ShadowLog.stream = System.out;

        byte[] rtcm = new byte[400];
        // The corrections are unseeded random bytes, so the printout reports only their 400-byte
        // length.
        new Random().nextBytes(rtcm);
        CorsServer cors = new CorsServer(RtkProvider.defaultKey, RtkProvider.defaultPass, rtcm,
                Map.of("GPS", "GPS ephemeris;".getBytes(), "GAL", "GAL ephemeris;".getBytes()));
        RtkProvider.corsHost = cors.getHost();

        RtkProvider provider = new RtkProvider();
        provider.setLocationListener(fix -> System.out.println("listener got: " + fix));
        // The provider runs on its own looper thread rather than the main looper.
        HandlerThread thread = new HandlerThread("rtk");
        thread.start();
        provider.start(thread.getLooper());

        Location location = new Location("gps");
        location.setLatitude(39.9087);
        location.setLongitude(116.3975);
        location.setAltitude(52.0);
        // Sends the fix as message 6002, then the measurements as 6001.
        provider.sendMessage(6002, 0, 0, location);
        GnssMeasurement gps = new GnssMeasurement();
        gps.setConstellationType(GnssStatus.CONSTELLATION_GPS);
        GnssMeasurement gal = new GnssMeasurement();
        gal.setConstellationType(GnssStatus.CONSTELLATION_GALILEO);
        provider.sendMessage(6001, 0, 0, new GnssMeasurementsEvent.Builder().setClock(new GnssClock()).setMeasurements(gps, gal).build());
        shadowOf(thread.getLooper()).idle();
        // Waits up to 100 × 50 ms, about 5 seconds, until the engine holds four values, because
        // corrections and ephemeris come back on other threads.
        for (int i = 0; i < 100 && TencentRtkJni.values.size() < 4; i++) {
            Thread.sleep(50);
        }
        System.out.println("engine got loc: " + new String(TencentRtkJni.values.get("loc")));
        System.out.println("engine got measurement:\n" + new String(TencentRtkJni.values.get("measurement")));
        System.out.println("engine got ntrip: " + TencentRtkJni.values.get("ntrip").length + " bytes, for the GGA " + cors.lastGga);
        System.out.println("engine got nav: " + new String(TencentRtkJni.values.get("nav")));

        provider.shutdown();
        // Idles again so that any messages shutdown queued are handled before the thread quits.
        shadowOf(thread.getLooper()).idle();
        thread.quitSafely();
        cors.stop();
        System.out.println("engine running after shutdown: " + TencentRtkJni.running);
    }
}
