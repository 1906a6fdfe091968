/*
 * Stand-in for the Unity host (UnityPlayer), which the game provides at run time. It holds the game's activity
 * and logs each message sent to the game under the tag "Unity", so that the example and the tests read what
 * the game receives. Not packaged into the plug-in's jar.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
