package com.adsdk.api.core.ads.gate;

import android.content.Context;

import com.ads.sdk.core.plugin.AdPlugin;

import java.util.Calendar;

/**
 * Today's sharing: done once a share was recorded today. lastShareTime is 0 until then. The last
 * share's time is kept on the device and read back when the gate is first made.
 */
public class ShareGate {
    private static final String PREFS = "share_file";
    private static final String KEY = "last_share_time";

    public static long lastShareTime = 0;
    private static ShareGate instance = null;

    public static ShareGate getInstance() {
        if (instance == null) {
            instance = new ShareGate();
            lastShareTime = AdPlugin.getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY, 0);
        }
        return instance;
    }

    public boolean isDone() {
        Calendar shared = Calendar.getInstance();
        shared.setTimeInMillis(lastShareTime);
        Calendar today = Calendar.getInstance();
        return lastShareTime != 0 && shared.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && shared.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /** Records a share made now. */
    public void record() {
        lastShareTime = System.currentTimeMillis();
        AdPlugin.getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY, lastShareTime).commit();
    }
}
