/*
 * Kept as one shared instance. setAdData replaces the position configs and the per-type channel
 * models as a whole, while show counts per position carry over. Each dispatch first picks a
 * controller: the request's preferred channel if its manager has an ad, otherwise the first item
 * in the type's model whose manager has one. With no controller it reports code 3 and calls
 * onNoData. Otherwise it calls onPlaying at once and shows the ad. The show's completion Runnable
 * counts the show, stamps the cooldown time or records the banner channel, reports code 0 and
 * calls onSuccess.
 */
package com.adsdk.mediation.core.ads.manager;

import android.app.Activity;

import com.ads.mediation.core.AdController;
import com.ads.mediation.core.AdScheduler;
import com.ads.mediation.core.ChannelType;
import com.ads.sdk.core.plugin.model.AdItem;
import com.ads.sdk.core.plugin.model.AdModel;
import com.adsdk.api.core.AdLog;
import com.adsdk.api.core.ads.report.Reporter;
import com.adsdk.mediation.core.ads.model.AdConfig;
import com.adsdk.mediation.core.ads.model.AdRequest;
import com.obnolix.UnityCallOffAbsent;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the ad data (one AdConfig per position, one channel list per ad type) and plays each
 * request through the request's channel, or else the first channel of the type's list that has
 * an ad.
 */
public class AdDispatcher {
    private static AdDispatcher instance = null;

    /** Set by init: from then on every successful show is reported to the game. */
    public boolean ready = false;

    private final HashMap<AdModel.AdType, AdModel> models = new HashMap<>();
    private final HashMap<Integer, AdConfig> configs = new HashMap<>();
    /**
     * setAdData never clears this map, so a position's count keeps growing across new ad data.
     */
    private final HashMap<Integer, Integer> showCounts = new HashMap<>();
    /**
     * Set only when a non-AD, non-Video show completes; closeBanner closes through this channel's
     * manager and then returns it to Null.
     */
    private ChannelType bannerChannel = ChannelType.Null;

    public static AdDispatcher getInstance() {
        if (instance == null) {
            instance = new AdDispatcher();
        }
        return instance;
    }

    public void init(Activity activity) {
        AdLog.info("dispatcher ready " + activity);
        ready = true;
    }

    public void release() {
        ready = false;
    }

    /**
     * Clearing before copying drops any position or type that is missing from the new data; show
     * counts and the banner channel are kept.
     */
    public void setAdData(Map<Integer, AdConfig> positions, Map<AdModel.AdType, AdModel> channels) {
        configs.clear();
        configs.putAll(positions);
        models.clear();
        models.putAll(channels);
    }

    public HashMap<AdModel.AdType, AdModel> getModels() {
        return models;
    }

    public AdConfig getConfig(int position) {
        return configs.get(position);
    }

    /**
     * A position that was never shown reads 0; after two completed shows it reads 2.
     */
    public int getShowCount(int position) {
        return showCounts.containsKey(position) ? showCounts.get(position) : 0;
    }

    /** Null asks whether any type has a channel. */
    public boolean hasChannels(AdModel.AdType type) {
        for (Map.Entry<AdModel.AdType, AdModel> entry : models.entrySet()) {
            // A Null type matches every entry, and an entry with an empty item list counts as no
            // channel. Example: models {AD: [], Video: [x]} gives hasChannels(AD) false and
            // hasChannels(Null) true.
            if ((type == AdModel.AdType.Null || type == entry.getKey()) && !entry.getValue().getItems().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** A video can play now. */
    public boolean isAvailable() {
        // Makes the same choice as a video dispatch with no preferred channel, so true means such
        // a dispatch would find a controller now.
        return pick(AdModel.AdType.Video, ChannelType.Null) != null;
    }

    /**
     * The three entry points take the same path; only the request's adType decides what the
     * completion records.
     */
    public void dispatchAd(AdRequest request) {
        dispatch(request);
    }

    public void dispatchVideo(AdRequest request) {
        dispatch(request);
    }

    public void dispatchBanner(AdRequest request) {
        dispatch(request);
    }

    public void closeBanner() {
        AdScheduler.managerOf(bannerChannel).closeBanner();
        bannerChannel = ChannelType.Null;
    }

    /**
     * Reports a request's outcome: 0 shown, 1 position not configured, 2 held back by a rule,
     * 3 no channel had an ad.
     */
    public void notifyResult(int code, int position, ChannelType channel) {
        // A null channel is reported as an empty name, so the channel field sent to the server is
        // never null.
        Reporter.add(code, position, channel == null ? "" : channel.GetName());
    }

    private AdController pick(AdModel.AdType type, ChannelType preferred) {
        // The preferred channel is tried even when it is not in the type's list; when its manager
        // has no ad, the list is searched from the start.
        if (preferred != ChannelType.Null && AdScheduler.managerOf(preferred).hasAd(type)) {
            return AdScheduler.managerOf(preferred);
        }
        AdModel model = models.get(type);
        if (model != null) {
            // Items are tried in list order, so the order in the ad data sets the priority among
            // channels.
            for (AdItem item : model.getItems()) {
                if (AdScheduler.managerOf(item.getChannel()).hasAd(type)) {
                    return AdScheduler.managerOf(item.getChannel());
                }
            }
        }
        return null;
    }

    private void dispatch(final AdRequest request) {
        final AdController channel = pick(request.adType, request.channelType);
        final int value = request.adType.value;
        if (channel == null) {
            AdLog.info("no " + request.adType + " ad to show");
            // The requested channel is reported here, because no channel was picked.
            notifyResult(3, request.position, request.channelType);
            if (request.listener != null) {
                request.listener.onNoData(value);
            }
            return;
        }
        if (request.listener != null) {
            request.listener.onPlaying(value);
        }
        // The success steps run only when the controller runs this Runnable, so a show that never
        // completes leaves the count, the cooldown times and the banner channel as they were.
        channel.show(request.adType, new Runnable() {
            @Override
            public void run() {
                showCounts.put(request.position, getShowCount(request.position) + 1);
                // the cooldowns count from the end of the last show
                if (request.adType == AdModel.AdType.AD) {
                    UnityCallOffAbsent.adStartTime = System.currentTimeMillis();
                } else if (request.adType == AdModel.AdType.Video) {
                    UnityCallOffAbsent.videoStartTime = System.currentTimeMillis();
                } else {
                    // Any other type, such as Banner, records the channel that showed it, so that
                    // closeBanner reaches the same manager.
                    bannerChannel = channel.getChannel();
                }
                // Reports the channel that actually showed the ad; this can differ from the
                // requested one when the type's list supplied the ad.
                notifyResult(0, request.position, channel.getChannel());
                if (request.listener != null) {
                    request.listener.onSuccess(value);
                }
            }
        });
    }
}
