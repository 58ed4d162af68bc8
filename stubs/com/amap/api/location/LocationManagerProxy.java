// Stand-in for the AMap location SDK 1.x (no registry serves this API). A device stand-in: it reports the location
// in the settings "location_latitude" / "location_longitude" (default: Beijing, 39.9042 / 116.4074), on the main
// looper, once when requested and then, every minTime ms, again when it has moved at least minDistance metres.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import cn.ixrira.util.PreferenceUtils;

/**
 * Reports positions read from settings, not from GPS or network as the AMap SDK does; the provider
 * argument only labels each fix. Asking again for the same listener cancels its earlier task
 * first, and a minTime of zero or less gives just one report.
 */
public class LocationManagerProxy {
    public static final String KEY_LATITUDE = "location_latitude";
    public static final String KEY_LONGITUDE = "location_longitude";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> mRequests = new HashMap<>();

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void requestLocationData(final String provider, final long minTime, final float minDistance,
                                    final AMapLocationListener listener) {
        removeUpdates(listener);
        Runnable report = new Runnable() {
            private AMapLocation mLast;

            @Override
            public void run() {
                AMapLocation location = current(provider);
                if (mLast == null || mLast.distanceTo(location) >= minDistance) {
                    mLast = location;
                    listener.onLocationChanged(location);
                }
                if (minTime > 0 && mRequests.get(listener) == this) {
                    mHandler.postDelayed(this, minTime);
                }
            }
        };
        mRequests.put(listener, report);
        mHandler.post(report);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable report = mRequests.remove(listener);
        if (report != null) {
            mHandler.removeCallbacks(report);
        }
    }

    public void destroy() {
        for (Runnable report : mRequests.values()) {
            mHandler.removeCallbacks(report);
        }
        mRequests.clear();
    }

    private static AMapLocation current(String provider) {
        AMapLocation location = new AMapLocation(provider, new AMapLocException(0, "success"));
        location.setLatitude(parse(PreferenceUtils.getString(KEY_LATITUDE, ""), 39.9042));
        location.setLongitude(parse(PreferenceUtils.getString(KEY_LONGITUDE, ""), 116.4074));
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static double parse(String value, double def) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return def;
        }
    }
}
