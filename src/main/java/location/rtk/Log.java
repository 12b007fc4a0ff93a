/*
 * Holds two public log switches, read through isRtkLogOn and isTxLogOn, and forwards debug and
 * info messages to android.util.Log. getLogPath creates an rtklog folder under the app's files
 * directory, so AppContext.set must be called first.
 */
package location.rtk;

import java.io.File;

public class Log {
    public static boolean rtkLogOn = false;
    public static boolean txLogOn = false;

    public static boolean isRtkLogOn() {
        return rtkLogOn;
    }

    public static boolean isTxLogOn() {
        return txLogOn;
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static String getLogPath() {
        File dir = new File(AppContext.get().getFilesDir(), "rtklog");
        dir.mkdirs();
        return dir.getPath();
    }
}
