/*
 * Checks whether the game activity's package holds a permission and logs a missing one under the
 * IapPlugin tag, as an error when it is required and as a warning otherwise. The result is
 * returned either way, so required changes only the log level.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

class PermissionUtil {
    private static final String TAG = "IapPlugin";

    static boolean checkPermission(String permission, boolean required, String message) {
        Activity activity = UnityPlayer.currentActivity;
        boolean granted = activity.getPackageManager().checkPermission(permission, activity.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            if (required) {
                Log.e(TAG, permission + " is missing: " + message);
            } else {
                Log.w(TAG, permission + " is missing: " + message);
            }
        }
        return granted;
    }
}
