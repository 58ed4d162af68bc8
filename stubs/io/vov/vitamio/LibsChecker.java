// Stand-in for the Vitamio player SDK (not served by any registry): its native libraries are not needed by the
// stand-in player, so the check always finds them.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
