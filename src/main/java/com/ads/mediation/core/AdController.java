package com.ads.mediation.core;

import com.ads.sdk.core.plugin.model.AdModel;
import com.adsdk.mediation.core.ads.callback.load.AdLoadCallback;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Set;

/**
 * Base of the channel managers, one per ad network. It keeps which ad types the network has
 * loaded and how often each has failed. AdScheduler starts the types (releaseChannel for the
 * full-screen ads, destroy for the videos, requestBanner for the banner); once a started type has
 * loaded or failed, the scheduler starts the next channel of that type. The dispatcher plays the
 * loaded ads through show().
 */
public abstract class AdController {
    /** Failures of one type after which a preferred channel is passed over. */
    public static final int MAX_FAILURES = 3;

    private final Set<AdModel.AdType> starting = EnumSet.noneOf(AdModel.AdType.class);
    private final Set<AdModel.AdType> loaded = EnumSet.noneOf(AdModel.AdType.class);
    private final EnumMap<AdModel.AdType, Integer> failures = new EnumMap<>(AdModel.AdType.class);
    private AdLoadCallback loadCallback = null;
    private boolean bannerShowing = false;

    public abstract ChannelType getChannel();

    /** Asks the network for an ad of the type; it answers with onLoaded or onFailed. */
    protected abstract void startAd(AdModel.AdType type);

    /** Plays a loaded ad; the network runs onEnd when the ad has played to its end. */
    protected abstract void playAd(AdModel.AdType type, Runnable onEnd);

    public void load(AdLoadCallback callback) {
        loadCallback = callback;
    }

    public boolean hasAd(AdModel.AdType type) {
        return loaded.contains(type);
    }

    public boolean isFailedTooOften(AdModel.AdType type) {
        return failures.containsKey(type) && failures.get(type) >= MAX_FAILURES;
    }

    public void onTimeout(AdModel.AdType type) {
        onFailed(type);
    }

    public void releaseChannel() {
        start(AdModel.AdType.AD);
    }

    public void destroy() {
        start(AdModel.AdType.Video);
    }

    public void requestBanner() {
        start(AdModel.AdType.Banner);
    }

    private void start(AdModel.AdType type) {
        starting.add(type);
        startAd(type);
    }

    protected void onLoaded(AdModel.AdType type) {
        loaded.add(type);
        if (loadCallback != null) {
            loadCallback.onLoaded(getChannel(), type);
        }
        startNext(type);
    }

    protected void onFailed(AdModel.AdType type) {
        failures.put(type, failures.containsKey(type) ? failures.get(type) + 1 : 1);
        startNext(type);
    }

    private void startNext(AdModel.AdType type) {
        if (starting.remove(type)) {
            if (type == AdModel.AdType.AD) {
                AdScheduler.requestAd();
            } else {
                AdScheduler.showNextChannel(type);
            }
        }
    }

    /**
     * Plays the loaded ad of the type and asks the network for the next one once it has ended.
     * Returns false when the channel has none.
     */
    public boolean show(final AdModel.AdType type, final Runnable onEnd) {
        if (!loaded.remove(type)) {
            return false;
        }
        bannerShowing = bannerShowing || type == AdModel.AdType.Banner;
        playAd(type, new Runnable() {
            @Override
            public void run() {
                onEnd.run();
                startAd(type);
            }
        });
        return true;
    }

    public boolean isBannerShowing() {
        return bannerShowing;
    }

    public void closeBanner() {
        bannerShowing = false;
    }
}
