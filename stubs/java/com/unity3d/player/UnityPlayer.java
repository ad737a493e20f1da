package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player: the plug-in's messages to the game's scripts are logged under the
 * tag "Unity" as "object.method(argument)".
 */
public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i(TAG, gameObject + "." + method + "(" + argument + ")");
    }
}
