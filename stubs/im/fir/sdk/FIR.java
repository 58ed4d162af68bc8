// Stand-in for the fir.im (BugHD) SDK (not served by any registry; the service is gone): crash reporting has
// nowhere to report to, so init does nothing.
package im.fir.sdk;

import android.content.Context;

public class FIR {
    public static void init(Context context) {
    }
}
