package com.adsdk.api.core.ads.listener;

/**
 * What happened to one show request; each method gets the ad type's value (0 interstitial,
 * 1 rewarded video, 2 banner).
 */
public interface AdShowListener {
    void onSuccess(int adType);

    void onFail(int adType);

    void onNoData(int adType);

    void onPlaying(int adType);

    void onLimit(int adType);
}
