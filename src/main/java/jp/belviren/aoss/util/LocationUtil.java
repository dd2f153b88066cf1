/*
 * From API 23 on, checks whether coarse-location permission is held and whether the system
 * location mode is on. Below API 23, each check simply reports true.
 */
package jp.belviren.aoss.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public final class LocationUtil {
    public static boolean isLocationPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT < 23)
            return true;
        // Any result other than PERMISSION_DENIED counts as granted.
        return context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED;
    }

    public static boolean isLocationModeOn(Context context) {
        if (Build.VERSION.SDK_INT < 23)
            return true;
        // If the setting is missing, it falls back to LOCATION_MODE_OFF and so reads as off.
        int locationMode = Settings.Secure.getInt(
                context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
    }

    public static boolean isLocationAvailable(Context context) {
        return isLocationPermissionGranted(context)
                && isLocationModeOn(context);
    }
}
