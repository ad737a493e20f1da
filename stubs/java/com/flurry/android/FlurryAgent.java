package com.flurry.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Flurry analytics SDK: it logs each event under the tag "FlurryAgent".
 */
public class FlurryAgent {
    public static final String TAG = "FlurryAgent";

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, eventId + " " + new TreeMap<>(parameters));
    }
}
