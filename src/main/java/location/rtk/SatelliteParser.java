/*
 * Counts a GnssStatus's satellites as BeiDou or other by constellation type, so 11 GPS and 2
 * BeiDou satellites give 2 and 11. Any other object, null included, gives zero for both counts.
 */
package location.rtk;

import android.location.GnssStatus;

public class SatelliteParser {
    public static SatelliteCount parse(Object obj) {
        int beidou = 0;
        int other = 0;
        if (obj instanceof GnssStatus) {
            GnssStatus status = (GnssStatus) obj;
            for (int i = 0; i < status.getSatelliteCount(); i++) {
                if (status.getConstellationType(i) == GnssStatus.CONSTELLATION_BEIDOU) {
                    beidou++;
                } else {
                    other++;
                }
            }
        }
        return new SatelliteCount(beidou, other);
    }
}
