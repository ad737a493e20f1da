package com.ads.mediation.core;

import com.ads.sdk.core.plugin.model.AdModel;

/**
 * Stand-in for an ad network's SDK: a started ad type loads at once, and each ad shown plays to
 * its end at once.
 */
public abstract class StandInNetwork extends AdController {

    @Override
    protected void startAd(AdModel.AdType type) {
        onLoaded(type);
    }

    @Override
    protected void playAd(AdModel.AdType type, Runnable onEnd) {
        onEnd.run();
    }
}
