// Stand-in for the maker's native RTK engine, which can't be had: it keeps what it is given by name and
// asks for corrections and navigation data, and hands on its fix, as the native callbacks would.
package com.tencent.tencentmap.lbssdk.officialservice;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import location.rtk.ListenerRegistry;
import location.rtk.RtkEvent;

public class TencentRtkJni {
    private static final String[] SYSTEMS = {null, "GPS", null, "GLO", null, "BDS", "GAL"};
    public static final Map<String, byte[]> values = new ConcurrentHashMap<>();
    public static volatile boolean running = false;
    public static String logPath, deviceType, deviceId;
    private static String auth, lastFix;
    private static boolean navRequested;

    public static void startLog(String path) {
        logPath = path;
    }

    public static int startRtk(String key, String pass, String type, String id, int interval, int mode, int option, String host, int coordType, String rtcmFormat) {
        if (key.isEmpty() || pass.isEmpty() || id.isEmpty()) {
            return -1;
        }
        auth = Base64.getEncoder().encodeToString((key + ":" + pass).getBytes(StandardCharsets.UTF_8));
        deviceType = type;
        deviceId = id;
        navRequested = false;
        running = true;
        return 1;
    }

    public static void stopRtk() {
        running = false;
    }

    public static void setGlobalConfigStringValue(byte[] name, byte[] value) {
        String key = new String(name, StandardCharsets.UTF_8);
        values.put(key, value);
        if (!running) {
            return;
        }
        String text = new String(value, StandardCharsets.UTF_8);
        if (key.equals("loc")) {
            lastFix = text.trim();
            String[] f = lastFix.split(",");
            String gga = gga(Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4]), Long.parseLong(f[9]));
            ListenerRegistry.getInstance().dispatch(new RtkEvent(1002, auth, gga));
        } else if (key.equals("measurement") && !navRequested) {
            navRequested = true;
            Set<String> systems = new LinkedHashSet<>();
            for (String line : text.split("\n")) {
                int type = Integer.parseInt(line.split(",")[28]);
                if (type < SYSTEMS.length && SYSTEMS[type] != null) {
                    systems.add(SYSTEMS[type]);
                }
            }
            ListenerRegistry.getInstance().dispatch(new RtkEvent(1003, auth, String.join(",", systems)));
        } else if (key.equals("ntrip") && lastFix != null && RegTxGposListener.listener != null) {
            RegTxGposListener.listener.onTxGposLocation(lastFix);
        }
    }

    // NMEA GGA sentence of a position at a UTC time in milliseconds
    private static String gga(double lat, double lon, double alt, long time) {
        long t = time % 86400000;
        String body = String.format(Locale.ENGLISH, "GPGGA,%02d%02d%05.2f,%02d%07.4f,%s,%03d%07.4f,%s,1,12,1.0,%.3f,M,0.0,M,,",
                t / 3600000, t / 60000 % 60, t % 60000 / 1000.0,
                (int) Math.abs(lat), Math.abs(lat) % 1 * 60, lat < 0 ? "S" : "N",
                (int) Math.abs(lon), Math.abs(lon) % 1 * 60, lon < 0 ? "W" : "E", alt);
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format(Locale.ENGLISH, "$%s*%02X", body, sum);
    }
}
