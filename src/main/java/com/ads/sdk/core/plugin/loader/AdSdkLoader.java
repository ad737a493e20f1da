package com.ads.sdk.core.plugin.loader;

import android.app.Activity;

import com.adsdk.api.core.AdLog;

/**
 * Logs that the ad SDKs are initialised once AdScheduler has started every video channel; the
 * channels load themselves when they are started.
 */
public class AdSdkLoader {
    private static AdSdkLoader instance = null;

    public static AdSdkLoader getInstance() {
        if (instance == null) {
            instance = new AdSdkLoader();
        }
        return instance;
    }

    public void init(Activity activity) {
        AdLog.info("sdk init " + activity);
    }
}
