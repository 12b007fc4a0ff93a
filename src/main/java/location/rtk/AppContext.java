/*
 * Keeps the application Context for static lookups; get returns null until set has been called.
 */
package location.rtk;

import android.content.Context;

public class AppContext {
    private static Context context;

    public static void set(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
