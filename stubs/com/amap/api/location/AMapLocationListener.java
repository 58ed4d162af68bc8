// Stand-in for the AMap location SDK 1.x (no registry serves this API): the listener of location updates.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
