package com.ads.sdk.core.plugin.mediation.facebook;

import com.ads.mediation.core.ChannelType;
import com.ads.mediation.core.StandInNetwork;
import com.ads.sdk.core.plugin.model.AdModel;

/**
 * Stand-in for the facebook SDK's channel manager (see StandInNetwork). screenReady turns true
 * once its full-screen ad has loaded.
 */
public class FacebookManager extends StandInNetwork {
    public boolean screenReady = false;
    private static FacebookManager instance = null;

    public static FacebookManager getInstance() {
        if (instance == null) {
            instance = new FacebookManager();
        }
        return instance;
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.facebook;
    }

    @Override
    protected void onLoaded(AdModel.AdType type) {
        screenReady = screenReady || type == AdModel.AdType.AD;
        super.onLoaded(type);
    }
}
