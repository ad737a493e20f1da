package com.ads.sdk.core.plugin.mediation.vungle;

import com.ads.mediation.core.ChannelType;
import com.ads.mediation.core.StandInNetwork;

/**
 * Stand-in for the vungle SDK's channel manager (see StandInNetwork).
 */
public class VungleManager extends StandInNetwork {
    private static VungleManager instance = null;

    public static VungleManager getInstance() {
        if (instance == null) {
            instance = new VungleManager();
        }
        return instance;
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.vungle;
    }
}
