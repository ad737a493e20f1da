package com.adsdk.api.core;

import android.util.Log;

/**
 * The ad library's log: every line goes to android.util.Log under one tag.
 */
public class AdLog {
    public static final String TAG = "AdSdk";

    public static void info(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logException(Exception e) {
        error(e);
    }
}
