/*
 * Wraps the Android runtime-permission calls for location, storage and SMS. Every check funnels
 * into hasPermission, which asks ContextCompat for the grant state. The request methods hand a
 * fixed permission list and a request code to ActivityCompat. The answer arrives later in the
 * activity's onRequestPermissionsResult, where the request code tells the requests apart.
 */
package app.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

    /**
     * Runtime grants exist from API 23 (Marshmallow) onward; on older devices permissions are
     * granted at install time.
     */
    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasPermission(Context context, String permissionName) {
        return ContextCompat.checkSelfPermission(context,  permissionName) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Request code 3 marks this combined request; location alone uses 1 and storage alone uses 2.
     */
    public static void requestAllPermissions(Activity requestingActivity) {
        ActivityCompat.requestPermissions(requestingActivity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_SMS }, 3);
    }

    public static void requestLocationPermission(Activity requestingActivity) {
        ActivityCompat.requestPermissions(requestingActivity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
    }

    public static void requestStoragePermission(Activity requestingActivity) {
        ActivityCompat.requestPermissions(requestingActivity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
    }

    /**
     * RECEIVE_SMS is requested by requestAllPermissions but is not part of this check.
     */
    public static boolean hasLocationAndStoragePermissions(Activity requestingActivity) {
        return hasLocationPermission(requestingActivity) && hasStoragePermission(requestingActivity);
    }

    public static boolean hasLocationPermission(Activity requestingActivity) {
        return hasPermission(requestingActivity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasStoragePermission(Activity requestingActivity) {
        return hasPermission(requestingActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
