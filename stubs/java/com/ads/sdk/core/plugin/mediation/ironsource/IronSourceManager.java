package com.ads.sdk.core.plugin.mediation.ironsource;

import com.ads.mediation.core.ChannelType;
import com.ads.mediation.core.StandInNetwork;

/**
 * Stand-in for the ironsource SDK's channel manager (see StandInNetwork).
 */
public class IronSourceManager extends StandInNetwork {
    private static IronSourceManager instance = null;

    public static IronSourceManager getInstance() {
        if (instance == null) {
            instance = new IronSourceManager();
        }
        return instance;
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.ironsource;
    }
}
