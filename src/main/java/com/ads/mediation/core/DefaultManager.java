package com.ads.mediation.core;

import com.ads.sdk.core.plugin.model.AdModel;

/**
 * The manager of the channels that have no SDK here (Null, applovin, mintegral, adcolony, mopub):
 * every start fails at once, so it never has an ad and the scheduler goes on to the next channel.
 */
public class DefaultManager extends AdController {
    private static DefaultManager instance = null;

    public static DefaultManager getInstance() {
        if (instance == null) {
            instance = new DefaultManager();
        }
        return instance;
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.Null;
    }

    @Override
    protected void startAd(AdModel.AdType type) {
        onFailed(type);
    }

    @Override
    protected void playAd(AdModel.AdType type, Runnable onEnd) {
        // never loads, so nothing is ever played
    }
}
