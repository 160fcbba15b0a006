/*
 * Checks and requests runtime permissions for external storage on behalf of one Activity. Checks
 * go through the application Context, while requests need the Activity so that the result reaches
 * it with the given request code.
 */
package com.dorremex.multimediaplayer.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dorremex.multimediaplayer.library.Res;

public class PermissionsManager {

    private Context ctx = null;
    private Activity activity = null;

    /**
     * Request codes that let the Activity tell the storage permission results apart.
     */
    public static final int PERMISSION_READ_STORAGE = 20;
    public static final int PERMISSION_WRITE_STORAGE = 21;


    public PermissionsManager(Activity _act) {
        activity = _act;
        ctx = activity.getApplicationContext();
    }

    public boolean canReadWrite() {
        // Both read and write must be granted; either one missing gives false.
        return (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void checkPermissionWithRequest(String permission, int reqCode) {
        if (!checkPermission(permission)) {
            Res.logger("permission " + permission + " is not granted");
            // When the system says a rationale should be shown, no request is made here and the
            // caller is left to explain first.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.requestPermissions(activity,
                    new String[]{permission}, reqCode);
            }
        }
    }

}
