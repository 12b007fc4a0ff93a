/*
 * Wraps the extras Bundle of a fix; the tests store its gnss_source string there.
 */
package location.rtk;

import android.os.Bundle;

public class LocationFix {
    private final Bundle extra;

    public LocationFix(Bundle extra) {
        this.extra = extra;
    }

    public Bundle getExtra() {
        return extra;
    }
}
