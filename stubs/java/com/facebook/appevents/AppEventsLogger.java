package com.facebook.appevents;

import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

/**
 * Stand-in for the Facebook app events SDK: it logs each event under the tag "AppEventsLogger".
 */
public class AppEventsLogger {
    public static final String TAG = "AppEventsLogger";

    public static void logEvent(String eventName, Bundle parameters) {
        TreeMap<String, Object> values = new TreeMap<>();
        for (String key : parameters.keySet()) {
            values.put(key, parameters.get(key));
        }
        Log.i(TAG, eventName + " " + values);
    }
}
