package com.ads.sdk.core.plugin.mediation.unity;

import com.ads.mediation.core.ChannelType;
import com.ads.mediation.core.StandInNetwork;

/**
 * Stand-in for the unity SDK's channel manager (see StandInNetwork).
 */
public class UnityManager extends StandInNetwork {
    private static UnityManager instance = null;

    public static UnityManager getInstance() {
        if (instance == null) {
            instance = new UnityManager();
        }
        return instance;
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.unity;
    }
}
