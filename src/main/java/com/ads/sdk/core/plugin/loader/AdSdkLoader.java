package com.ads.sdk.core.plugin.loader;

import android.app.Activity;

import com.adsdk.api.core.AdLog;

/**
 * Marks the ad SDKs as initialised once AdScheduler has started every video channel.
 */
public class AdSdkLoader {
    private static AdSdkLoader instance = null;
    private Activity activity = null;

    public static AdSdkLoader getInstance() {
        if (instance == null) {
            instance = new AdSdkLoader();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        AdLog.info("sdk init " + activity);
    }
}
