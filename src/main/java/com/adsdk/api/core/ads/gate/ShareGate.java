package com.adsdk.api.core.ads.gate;

import android.text.format.DateUtils;

/**
 * Today's sharing: done once a share was recorded today. lastShareTime is 0 until then.
 */
public class ShareGate {
    public static long lastShareTime = 0;
    private static ShareGate instance = null;

    public static ShareGate getInstance() {
        if (instance == null) {
            instance = new ShareGate();
        }
        return instance;
    }

    public boolean isDone() {
        return lastShareTime != 0 && DateUtils.isToday(lastShareTime);
    }
}
