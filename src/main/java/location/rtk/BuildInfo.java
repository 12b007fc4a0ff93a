/*
 * Holds the SDK tag that the tests expect at the end of the device id.
 */
package location.rtk;

public class BuildInfo {
    public static final String sdkTag = "rtk1.0.0";
}
