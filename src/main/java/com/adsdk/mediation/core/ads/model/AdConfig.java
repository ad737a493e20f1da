package com.adsdk.mediation.core.ads.model;

import com.ads.mediation.core.ChannelType;
import com.ads.sdk.core.plugin.model.AdModel;

/**
 * The ad data's rules for one position: its ad type, how often it may show (0: no limit), its
 * priority (negative: a fallback interstitial), its probability in per mille and its preferred
 * channel (Null: none).
 */
public class AdConfig {
    public int maxShows = 0;
    public AdModel.AdType adType = AdModel.AdType.AD;
    public int priority = 0;
    public int probability = 1000;
    public ChannelType channelType = ChannelType.Null;
}
