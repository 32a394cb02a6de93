/*
 * Fills two static coordinates from the first enabled location provider that has a cached fix, and
 * callers read those statics afterward.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 取最近一次已知位置，无定位权限或无位置时保持原值
 */
public class LocationUtil {
    /**
     * Both start at 0.0 and keep the last successful fix across calls.
     */
    public static double latitude;
    public static double longitude;

    public static void getLocation(Context context) {
        // Without location permission the lookup throws a SecurityException, which is swallowed so
        // the previous values remain.
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Providers are tried in the order the system returns them, and the first non-null fix
            // wins.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    return;
                }
            }
        } catch (Exception e) {
        }
    }
}
