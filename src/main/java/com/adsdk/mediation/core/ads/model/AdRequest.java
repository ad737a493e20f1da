/*
 * Filled in by the caller and read by AdDispatcher: adType and the optional preferred channel
 * choose the controller, position keys the show counts and reports, and listener may be null.
 */
package com.adsdk.mediation.core.ads.model;

import com.ads.mediation.core.ChannelType;
import com.ads.sdk.core.plugin.model.AdModel;
import com.adsdk.api.core.ads.listener.AdShowListener;

/**
 * One show request handed to the dispatcher.
 */
public class AdRequest {
    public AdShowListener listener;
    public int position;
    public boolean fallback;
    public ChannelType channelType = ChannelType.Null;
    public AdModel.AdType adType = AdModel.AdType.Null;
}
