package com.adsdk.mediation.core.ads.callback.load;

import com.ads.mediation.core.ChannelType;
import com.ads.sdk.core.plugin.model.AdModel;
import com.adsdk.api.core.AdLog;

/**
 * Told by a channel each time it has loaded an ad of a type.
 */
public class AdLoadCallback {

    public void onLoaded(ChannelType channel, AdModel.AdType type) {
        AdLog.info(channel + " loaded " + type);
    }
}
