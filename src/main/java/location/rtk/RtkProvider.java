/*
 * Drives the native RTK engine from a message handler. Startup posts a start message when the
 * location mode is an RTK mode, and startRtk builds the device identity and launches the engine.
 * Shutdown cancels pending starts and posts a stop. While started, events of type 10007 reaching
 * the registered listener trigger background HTTP fetches of correction and navigation data. Raw
 * GNSS measurements and locations posted as messages are formatted as text lines and pushed into
 * the engine. Static fields hold configuration and running state shared across instances, and the
 * Beidou support flag is persisted in preferences.
 */
package location.rtk;

import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.tencent.tencentmap.lbssdk.officialservice.RegTxGposListener;
import com.tencent.tencentmap.lbssdk.officialservice.TencentRtkJni;
import com.tencent.tencentmap.lbssdk.officialservice.TxGposListener;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

public class RtkProvider extends ProviderBase {

    /**
     * Obtained in the constructor and fetched again in requestNtrip if null; it encrypts the
     * decoded credential there.
     */
    public CryptoProvider cryptoProvider = null;
    /**
     * Both are default values until startRtk replaces them with the built unique ID and the
     * reported device type; requestNtrip sends both as headers.
     */
    public String deviceId = "LocationSDKDefId";
    public String deviceType = "LocationSDKDefType";
    /**
     * Wall-clock time of the last start that passed the 5-second guard; the initial 0 lets the
     * first call through.
     */
    public long startTimeMillis = 0;
    /**
     * If set, it is registered with RegTxGposListener each time message 6010 is handled.
     */
    public TxGposListener locationListener;

    /**
     * These values are passed to the native engine in startRtk; corsHost and rtcmFormat also form
     * the request URLs.
     */
    public static String corsHost = "https://rtk-corrections.example";
    public static String defaultKey = "LocationSDKDefKey";
    public static String defaultPass = "LocationSDKDefPass";
    public static int rtkInterval = 10;
    public static boolean ntripEnabled = true;
    public static int coordType = 8002;
    public static String rtcmFormat = "RTCM32";
    public static int rtkOption = 0;
    public static int locMode = 21;
    public static int beidouSupport = 0; //0: not check, 1 support, -1 not support
    /**
     * Measurement and location data are forwarded to the engine only while this is true.
     */
    public static boolean rtkRunning = false;
    /**
     * Zero-length array used only as a monitor so startRtk and stopRtk never interleave.
     */
    public final byte[] lock = new byte[0];
    /**
     * Registered only after a successful start and removed in stopRtk; any other event type or
     * code is ignored.
     */
    public EventListener rtkEventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (event.getType() == 10007) {
                // The cast assumes every type-10007 event is an RtkEvent; arg1 carries the
                // credential, and arg2 carries the GGA sentence or the ephemeris system.
                RtkEvent rtkEvent = (RtkEvent) event;
                // 1002: ntrip request, 1003: navigation data request
                if (rtkEvent.getCode() == 1002) {
                    requestNtrip(rtkEvent.getArg1(), rtkEvent.getArg2());
                } else if (rtkEvent.getCode() == 1003) {
                    requestNav(rtkEvent.getArg1(), rtkEvent.getArg2());
                }
            }
        }
    };

    public RtkProvider(){
        cryptoProvider  = CryptoFactory.getInstance().getProvider(CryptoScheme.CORSSDK);
    }

    @Override
    public String getProviderName() {
        return "TxRtkProvider";
    }

    /**
     * Maps the requested mode to the engine mode: 21 or 22 become 21, 31 becomes 22, and anything
     * else becomes 20. For example, setLocMode(31) stores 22, which startup still treats as an RTK
     * mode.
     */
    public static void setLocMode(int locationMode) {
        if (locationMode == 21 || locationMode == 22) {
            locMode = 21;
        } else if (locationMode == 31) {
            locMode = 22;
        } else {
            locMode = 20;
        }
        if (Log.isRtkLogOn()) {
            Log.debug("RTK", "setLocMode:" + locationMode + "," + locMode);
        }
    }

    public static String getCorsHost() {
        return corsHost;
    }

    public static String getRtcmFormat() {
        return rtcmFormat;
    }

    public static int getBeidouSupport() {
        return beidouSupport;
    }

    /**
     * Called on a code-1002 event. The request is dropped when ntrip is disabled or either
     * argument is null or empty. Otherwise the credential is Base64-decoded, encrypted with a
     * fresh random 16-byte key and sent Base64-encoded as a Basic Authorization header. This
     * happens on a background task that also carries the key.
     */
    public void requestNtrip(String auth, String gga) {
        if (!ntripEnabled) {
            if (Log.isTxLogOn()) {
                Log.info("TxRtkProvider","not allow ntrip");
            }
            return;
        }
        if (Log.isTxLogOn()) {
            Log.info("TxRtkProvider","requestNtripAsync " + gga);
        }
        if (auth == null || gga == null || auth.isEmpty() || gga.isEmpty()) {
            if (Log.isRtkLogOn()) {
                // A null or empty credential is printed as it is; any real value is masked.
                Log.debug("RTK", "param not valid, auth:" + (auth == null || auth.isEmpty() ? auth : "***") + ", gga:" + gga);
            }
            return;
        }

        final byte[] authBytes = Base64Codec.decode(auth);
        if (authBytes == null) {
            if (Log.isRtkLogOn()) {
                Log.debug("RTK", "base64 decode fail");
            }
            return;
        }
        if (cryptoProvider == null) {
            cryptoProvider  = CryptoFactory.getInstance().getProvider(CryptoScheme.CORSSDK);
        }
        // A new key is made for each request, and NtripResponseHandler reads it back from the task
        // to decrypt the payload.
        byte[] key = RandomBytes.generate(16);
        byte[] encrypted = cryptoProvider.encrypt(authBytes, key);
        if (encrypted == null || encrypted.length == 0) {
            if (Log.isRtkLogOn()) {
                Log.debug("RTK", "rsa enc fail");
            }
            return;
        }

        String authorization = Base64Codec.encode(encrypted);
        final HashMap headers = new HashMap();
        headers.put("Authorization", "Basic " + authorization);
        headers.put("encryptType", "4");
        headers.put("coordType", String.valueOf(coordType));
        headers.put("deviceId", deviceId);
        headers.put("deviceType", deviceType);

        if (Log.isRtkLogOn()) {
            Log.debug("RTK", "requestNtrip, gga:" + gga);
        }
        TaskExecutor.execute(new NtripRequestTask(this, gga, headers, key));
    }

    @Override
    public void shutdown() {
        // Removing pending 6010 messages first keeps a delayed start retry from running after the
        // stop is handled.
        getHandler().removeMessages(6010);
        sendDelayed(6009, 0);
        if (Log.isTxLogOn()) {
            Log.info("TxRtkProvider","shutdown rtkProvider");
        }
    }

    /**
     * Handled on the handler thread for message 6009; unregistering the listener stops further
     * correction and navigation requests from events.
     */
    public void stopRtk() {
        synchronized (lock) {
            TencentRtkJni.stopRtk();
            if (Log.isRtkLogOn()) {
                Log.debug("RTK", "stopRTK");
            }
            ListenerRegistry.getInstance().unregister(rtkEventListener);
            rtkRunning = false;
        }
    }

    public final int getLocMode() {
        return locMode;
    }

    /**
     * Handled for message 6010, so starts are limited to one every 5 seconds. A return code of 1
     * registers the event listener and sets rtkRunning. Any other code is only logged, and the
     * state stays stopped.
     */
    public final void startRtk() {
        synchronized (lock) {
            long timeFromStart = System.currentTimeMillis() - startTimeMillis;
            // started too recently, retry later
            if (timeFromStart < 5 * 1000) {
                sendDelayed(6010, 6 * 1000 - timeFromStart);
                if (Log.isTxLogOn()) {
                    Log.info("TxRtkProvider","timeFromStart:" + timeFromStart + ",startDelay");
                }
                return;
            }
            // Recorded before the native call, so a failed start still delays retries for 5
            // seconds.
            startTimeMillis = System.currentTimeMillis();
            // Stripping underscores keeps the underscores in the unique ID below as separators
            // between user ID, app key and SDK tag only.
            String userId = AccountManager.getInstance(AppContext.get()).getAccount().getUserId().replaceAll("_", "");
            if (Log.isTxLogOn()) {
                Log.info("TxRtkProvider","getUserId, " + userId);
            }
            String uniqueId = userId + "_" + AccountManager.getInstance(AppContext.get()).getAccount().getAppKey() + "_" + BuildInfo.sdkTag;
            String dt = DeviceInfo.getDeviceType();
            if (!dt.isEmpty()) {
                deviceType = dt;
            }
            deviceId = uniqueId;

            if (Log.isTxLogOn()) {
                Log.info("TxRtkProvider", "setDeviceInfo, UniID:" + deviceId + ", DeviceType:" + deviceType);
            }

            int mode = getLocMode();
            TencentRtkJni.startLog(Log.getLogPath());
            int code = TencentRtkJni.startRtk(defaultKey, defaultPass, deviceType, deviceId, rtkInterval, mode, rtkOption, corsHost, coordType, rtcmFormat);
            if (code == 1) {
                if (Log.isRtkLogOn()) {
                    Log.debug("RTK", String.format(Locale.ENGLISH, "startRtk succ,%s,%s,%s,%s,%d,%d,%d,%s,%s,%s",defaultKey, "***", deviceType, deviceId, rtkInterval, mode, rtkOption, corsHost, coordType, rtcmFormat));
                }
                ListenerRegistry.getInstance().register(rtkEventListener);
                rtkRunning = true;
            } else {
                if (Log.isRtkLogOn()) {
                    Log.debug("RTK", "startRtk fail," + code);
                }
            }
        }
    }

    public void setLocationListener(TxGposListener locationListener){
        this.locationListener=locationListener;
    }

    @Override
    public int startup(Looper looper) {
        // Loads the persisted flag first, so checkBeidouSupport skips detection once it is 1.
        beidouSupport = PreferenceStore.getInt("LocationSDK", "is_support_beidou", 0);
        // Only modes 21 and 22 start the engine; the start is posted rather than called, so it
        // runs on the handler thread.
        if (locMode != 21 && locMode != 22) {
            if (Log.isTxLogOn()) {
                Log.info("TxRtkProvider","not rtk mode");
            }
        } else {
            sendDelayed(6010, 0);
            if (Log.isTxLogOn()) {
                Log.info("TxRtkProvider","startup rtkProvider");
            }
        }
        return 0;
    }

    @Override
    public void handleMessage(Message msg) throws Exception {
        String value;
        switch (msg.what) {
            case 6010: {
                if(null!=locationListener){
                    RegTxGposListener.registTxGposListener(locationListener);
                }
                startRtk();
                break;
            }
            case 6009: {
                stopRtk();
                break;
            }
            case 6001: {
                // GnssMeasurementsEvent exists only from API 24, so older devices drop these
                // messages. The text is built even while stopped, so its size can still be logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    GnssMeasurementsEvent measure = (GnssMeasurementsEvent) msg.obj;
                    value = formatMeasurements(measure);
                    if (Log.isTxLogOn()) {
                        Log.info("TxRtkProvider", "setMeasureMent size:" + measure.getMeasurements().size() + ",lenth:" + value.length());
                    }
                    if (rtkRunning) {
                        TencentRtkJni.setGlobalConfigStringValue("measurement".getBytes(StandardCharsets.UTF_8), value.getBytes(StandardCharsets.UTF_8));
                    }
                }
                break;
            }
            case 6002:
                value = formatLocation((Location) msg.obj);
                if (Log.isTxLogOn()) {
                    Log.info("TxRtkProvider","setGnssLoc:" + value);
                }
                if (rtkRunning) {
                    TencentRtkJni.setGlobalConfigStringValue("loc".getBytes(StandardCharsets.UTF_8), value.getBytes(StandardCharsets.UTF_8));
                }
                break;
        }
    }

    /**
     * A null location or a missing source gives an empty string, which matches none of the three
     * values.
     */
    public static boolean isRtkSource(LocationFix loc) {
        String source = getGnssSource(loc);
        return source.equals("beidou") || source.equals("rtk") || source.equals("single");
    }

    /**
     * Once the flag is 1 it is never rechecked. Otherwise at least one Beidou satellite sets it to
     * 1; with none, at least 12 other satellites set it to -1, which can later become 1. Both
     * results are persisted. Fewer than 12 others and no Beidou leave it unchanged.
     */
    public static void checkBeidouSupport(Object obj) {
        if (beidouSupport != 1) {
            SatelliteCount satelliteCount = SatelliteParser.parse(obj);
            if (satelliteCount.getBeidouCount() >= 1) {
                beidouSupport = 1;
                PreferenceStore.putInt("LocationSDK", "is_support_beidou", 1);
            } else if (satelliteCount.getOtherCount() >= 12) {
                beidouSupport = -1;
                PreferenceStore.putInt("LocationSDK", "is_support_beidou", -1);
            }
        }
    }

    public void sendMessage(int msgId, int arg1, int arg2, Object obj) {
        MessageSender.sendMessage(getHandler(), msgId, arg1, arg2, obj);
    }

    /**
     * Called on a code-1003 event. Unlike requestNtrip, the credential is sent as received and no
     * key is generated; the reply is only gunzipped before it reaches the engine under the nav
     * setting.
     */
    public void requestNav(String auth, String eph) {
        if (auth == null || eph == null || auth.isEmpty() || eph.isEmpty()) {
            if (Log.isRtkLogOn()) {
                Log.debug("RTK", "param not valid, auth:" + (auth == null || auth.isEmpty() ? auth : "***") + ", ephSystem:" + eph);
            }
        }
        final HashMap headers = new HashMap();
        headers.put("Authorization", "Basic " + auth);
        headers.put("encryptType", "3");
        headers.put("ephSystem", eph);

        if (Log.isRtkLogOn()) {
            Log.debug("RTK", "requestNav, ephSystem:" + eph);
        }

        NetworkTask task = new NetworkTask() {
            @Override
            public void run() {
                byte[] body = new byte[0];
                HttpClient.get(getCorsHost() + "/ephdata", body, headers, new HttpCallback() {

                    @Override
                    public void onNtripData(byte[] data) {
                        byte[] result = GzipCodec.decompress(data);
                        if (Log.isRtkLogOn()) {
                            Log.debug("RTK", "requestNav succ, size:" + result.length);
                        }
                        TencentRtkJni.setGlobalConfigStringValue("nav".getBytes(StandardCharsets.UTF_8), result);
                    }

                    @Override
                    public void onNtripError(String msg) {
                        if (Log.isRtkLogOn()) {
                            Log.debug("RTK", "requestNav fail, " + msg);
                        }
                    }
                });
            }
        };
        TaskExecutor.execute(task);
    }

    /**
     * Returns an empty string instead of null for a null location, missing extras or an empty
     * value, so callers can call equals on the result.
     */
    public static String getGnssSource(LocationFix loc) {
        if (loc == null) {
            if (Log.isRtkLogOn()) {
                Log.debug("RTK", "location is null");
            }
            return "";
        }
        Bundle extras = loc.getExtra();
        if (extras != null) {
            String source = extras.getString("gnss_source");
            if (source != null && !source.isEmpty()) {
                return source;
            }
        }
        return "";
    }

    /**
     * Writes one comma-separated line per measurement, each starting with Raw and repeating the
     * same clock fields before the satellite fields. A clock value whose has-flag is false is
     * written as 0. Locale.ENGLISH keeps the decimal separator a dot on every device locale, and
     * an empty event gives an empty string.
     */
    public String formatMeasurements(GnssMeasurementsEvent event) {
        int count = 0;
        StringBuffer sb = new StringBuffer();
        Collection<GnssMeasurement> measurements = event.getMeasurements();
        GnssClock gnssClock = event.getClock();
        for (GnssMeasurement gnssMeasurement : measurements) {
            count++;
            String line = String.format(Locale.ENGLISH, "Raw,%d,%d,%d,%f,%d,%f,%f,%f,%f,%d,%d,%f,%d,%d,%d,%f,%f,%f,%d,%f,%f,%f,%d,%f,%f,%d,%f,%d,%f",
                    SystemClock.elapsedRealtime(),
                    gnssClock.getTimeNanos(),
                    gnssClock.hasLeapSecond() ? gnssClock.getLeapSecond() : 0,
                    gnssClock.hasTimeUncertaintyNanos() ? gnssClock.getTimeUncertaintyNanos() : 0,
                    gnssClock.getFullBiasNanos(),
                    gnssClock.hasBiasNanos() ? gnssClock.getBiasNanos() : 0,
                    gnssClock.hasBiasUncertaintyNanos() ? gnssClock.getBiasUncertaintyNanos() : 0,
                    gnssClock.hasDriftNanosPerSecond() ? gnssClock.getDriftNanosPerSecond() : 0,
                    gnssClock.hasDriftUncertaintyNanosPerSecond() ? gnssClock.getDriftUncertaintyNanosPerSecond() : 0,
                    gnssClock.getHardwareClockDiscontinuityCount(),
                    gnssMeasurement.getSvid(),
                    gnssMeasurement.getTimeOffsetNanos(),
                    gnssMeasurement.getState(),
                    gnssMeasurement.getReceivedSvTimeNanos(),
                    gnssMeasurement.getReceivedSvTimeUncertaintyNanos(),
                    gnssMeasurement.getCn0DbHz(),
                    gnssMeasurement.getPseudorangeRateMetersPerSecond(),
                    gnssMeasurement.getPseudorangeRateUncertaintyMetersPerSecond(),
                    gnssMeasurement.getAccumulatedDeltaRangeState(),
                    gnssMeasurement.getAccumulatedDeltaRangeMeters(),
                    gnssMeasurement.getAccumulatedDeltaRangeUncertaintyMeters(),
                    gnssMeasurement.getCarrierFrequencyHz(),
                    gnssMeasurement.getCarrierCycles(),
                    gnssMeasurement.getCarrierPhase(),
                    gnssMeasurement.getCarrierPhaseUncertainty(),
                    gnssMeasurement.getMultipathIndicator(),
                    gnssMeasurement.getSnrInDb(),
                    gnssMeasurement.getConstellationType(),
                    0.0);
            // mark the last measurement of the epoch
            if (count == measurements.size()) {
                // Example: with three measurements only the third line gets the suffix, because
                // count reaches the collection size only on the last pass.
                line = line + ",TXEPOCHEND";
            }
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    /**
     * Produces one newline-terminated line tagged gps. It holds latitude, longitude, altitude,
     * speed, accuracy and bearing, then the current wall-clock time and the location's own
     * timestamp.
     */
    public String formatLocation(Location location) {
        return String.format(Locale.ENGLISH, "Fix,%s,%f,%f,%f,%f,%f,%f,%d,%d\n", "gps", location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getSpeed(), location.getAccuracy(), location.getBearing(), System.currentTimeMillis(), location.getTime());
    }
}
