/*
 * Keeps ints in named private SharedPreferences of AppContext's context. putInt writes to disk
 * asynchronously through apply, but a following getInt already sees the value.
 */
package location.rtk;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private static SharedPreferences open(String file) {
        return AppContext.get().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static int getInt(String file, String key, int defValue) {
        return open(file).getInt(key, defValue);
    }

    public static void putInt(String file, String key, int value) {
        open(file).edit().putInt(key, value).apply();
    }
}
