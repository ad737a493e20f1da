package com.ads.sdk.core.plugin.model;

import com.ads.mediation.core.ChannelType;

/**
 * One entry of an AdModel's channel list.
 */
public class AdItem {
    private final ChannelType channel;

    public AdItem(ChannelType channel) {
        this.channel = channel;
    }

    public ChannelType getChannel() {
        return channel;
    }
}
