package com.ads.sdk.core.plugin.mediation.sprinkle;

import com.ads.mediation.core.ChannelType;
import com.ads.mediation.core.StandInNetwork;

/**
 * Stand-in for the sprinkle SDK's channel manager (see StandInNetwork).
 */
public class SprinkleManager extends StandInNetwork {
    private static SprinkleManager instance = null;

    public static SprinkleManager getInstance() {
        if (instance == null) {
            instance = new SprinkleManager();
        }
        return instance;
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.sprinkle;
    }
}
