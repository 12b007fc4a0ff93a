/*
 * Immutable pair of satellite counts, split into BeiDou satellites and those of all other
 * constellations, as SatelliteParser builds it.
 */
package location.rtk;

public class SatelliteCount {
    private final int beidouCount;
    private final int otherCount;

    public SatelliteCount(int beidouCount, int otherCount) {
        this.beidouCount = beidouCount;
        this.otherCount = otherCount;
    }

    public int getBeidouCount() {
        return beidouCount;
    }

    public int getOtherCount() {
        return otherCount;
    }
}
