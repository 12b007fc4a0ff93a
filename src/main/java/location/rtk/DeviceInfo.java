/*
 * Reports the device type as the hardware model string, Build.MODEL.
 */
package location.rtk;

import android.os.Build;

public class DeviceInfo {
    public static String getDeviceType() {
        return Build.MODEL;
    }
}
