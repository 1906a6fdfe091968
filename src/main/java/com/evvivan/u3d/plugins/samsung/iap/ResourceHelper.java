/*
 * Looks up a resource id by name and type in the game activity's package, and returns 0 when there
 * is none.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

class ResourceHelper {
    static int getId(String name, String type) {
        Activity activity = UnityPlayer.currentActivity;
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
