/*
 * Schedules ad network channels for each ad type. init fills a static queue per type from the
 * dispatcher's models and starts the full-screen (AD) queue, then the Video and Banner queues.
 * showNextChannel takes the head of a type's queue and starts its manager: releaseChannel for AD,
 * destroy for Video and requestBanner for Banner. The channel named by updateDelayNames is started
 * after a delay computed from the UnityCallOffAbsent settings. Once the Video queue runs empty,
 * initSdks initialises the dispatcher and loader, and the fallbackRequested and initRequested
 * flags keep those steps to one run each.
 */
package com.ads.mediation.core;

import android.app.Activity;
import android.os.Handler;

import com.adsdk.api.core.AdLog;
import com.ads.sdk.core.plugin.AdPlugin;
import com.ads.sdk.core.plugin.model.AdItem;
import com.ads.sdk.core.plugin.model.AdModel;
import com.adsdk.mediation.core.ads.manager.AdDispatcher;
import com.ads.sdk.core.plugin.loader.AdSdkLoader;
import com.ads.sdk.core.plugin.mediation.facebook.FacebookManager;
import com.obnolix.UnityCallOffAbsent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdScheduler {

    /**
     * Ordered queue per ad type with its head at index 0. addChannel keeps it free of Null entries
     * and duplicates.
     */
    public static HashMap<AdModel.AdType, List<ChannelType>> channelQueues = new HashMap<>();
    private static String delayedAdName = "";
    private static String delayedVideoName = "";
    /**
     * Public flag that blocks repeat calls to requestVideoFallback; init clears it before starting
     * the queues again.
     */
    public static boolean fallbackRequested = false;
    private static boolean initRequested = false;

    /**
     * False while a delayed AD start is pending. While it is false, showNextChannel for AD neither
     * removes nor starts the head, so the whole AD queue waits.
     */
    private static boolean fullScreenReady = true;

    /**
     * Queues the channels of the ad data's per-type lists in their order and starts the head of
     * each queue; each started channel starts the next of its type once it has loaded.
     */
    public static void init(Activity activity) {
        for (AdModel.AdType type : AdModel.AdType.values()) {
            AdModel model = AdDispatcher.getInstance().getModels().get(type);
            if (model != null) {
                for (AdItem item : model.getItems()) {
                    addChannel(type, item.getChannel());
                }
            }
        }
        // Cleared before requestAd because requestAd itself calls requestVideoFallback when there
        // are no AD items; the guard then turns the second call below into a no-op.
        fallbackRequested = false;
        requestAd();
        requestVideoFallback();
    }

    /**
     * Null channels and repeats are dropped, so the first occurrence sets the order: facebook,
     * unity, facebook gives [facebook, unity].
     */
    public static void addChannel(AdModel.AdType type, ChannelType channelType) {
        if (channelType != ChannelType.Null) {
            if (!channelQueues.containsKey(type)) {
                channelQueues.put(type, new ArrayList<>());
            }
            if (!channelQueues.get(type).contains(channelType)) {
                channelQueues.get(type).add(channelType);
            }
        }
    }

    private static void removeChannel(AdModel.AdType type, ChannelType channelType) {
        // Relies on the list existing; it is only reached after peekChannel returned a non-Null
        // channel, which needs a non-empty list.
        channelQueues.get(type).remove(channelType);
    }

    /**
     * Reads the head without removing it and returns Null for an absent or empty list.
     */
    private static ChannelType peekChannel(AdModel.AdType type) {
        if (!channelQueues.containsKey(type)) return ChannelType.Null;
        if (channelQueues.get(type).size() == 0) {
            return ChannelType.Null;
        }
        return channelQueues.get(type).get(0);
    }

    // Works out which full-screen and video channel names get a delayed initialisation.
    private static void updateDelayNames() {

        try {
            AdModel adModel = AdDispatcher.getInstance().getModels().get(AdModel.AdType.AD);
            AdModel videoModel = AdDispatcher.getInstance().getModels().get(AdModel.AdType.Video);
            ArrayList<AdItem> ad_items = adModel.getItems();
            ArrayList<AdItem> video_items = videoModel.getItems();
            // Picks the item at index ad_init_amount. If facebook is among the first
            // ad_init_amount items and FacebookManager is not screenReady, it picks one further.
            // Example with amount 2 and items [facebook, unity, vungle, admob]: not ready gives
            // admob (index 3), ready gives vungle (index 2), and no facebook gives index 2. With
            // ad_init_amount at or above the size the name is empty.
            if (ad_items != null && UnityCallOffAbsent.ad_init_amount < ad_items.size()) {
                boolean hasFacebook = false;
                try {
                    for (int i = 0; i < UnityCallOffAbsent.ad_init_amount; i++) {
                        if (ad_items.get(i).getChannel().GetName().equals(ChannelType.facebook.GetName())) {
                            hasFacebook = true;
                            if (!FacebookManager.getInstance().screenReady) {
                                if (ad_items.size() > UnityCallOffAbsent.ad_init_amount + 1) {
                                    delayedAdName =  ad_items.get((int)UnityCallOffAbsent.ad_init_amount + 1).getChannel().GetName();
                                    AdLog.info("延时的全屏名称" + delayedAdName);
                                }else{
                                    delayedAdName = "";
                                }
                            }else{
                                delayedAdName =  ad_items.get((int)UnityCallOffAbsent.ad_init_amount).getChannel().GetName();
                                AdLog.info("延时的全屏名称" + delayedAdName);
                            }
                        }
                    }
                    if (!hasFacebook) {
                        delayedAdName =  ad_items.get((int)UnityCallOffAbsent.ad_init_amount).getChannel().GetName();
                    }
                } catch (Exception e) {
                    AdLog.error(e);
                    delayedAdName = "";
                }
            } else {
                delayedAdName = "";
            }
            // Same selection rule as above, using video_init_amount and video items.
            if (video_items != null && UnityCallOffAbsent.video_init_amount < video_items.size()) {
                try {
                    boolean hasFacebook = false;
                    for (int i = 0; i < UnityCallOffAbsent.video_init_amount; i++) {
                        if (video_items.get(i).getChannel().GetName().equals(ChannelType.facebook.GetName())) {
                            hasFacebook = true;
                            if (!FacebookManager.getInstance().screenReady) {
                                if (video_items.size() > UnityCallOffAbsent.video_init_amount + 1) {
                                    delayedVideoName =  video_items.get((int)UnityCallOffAbsent.video_init_amount + 1).getChannel().GetName();
                                    AdLog.info("延时的视频名称" + delayedVideoName);
                                }else{
                                    delayedVideoName = "";
                                }
                            }else{
                                delayedVideoName =  video_items.get((int)UnityCallOffAbsent.video_init_amount).getChannel().GetName();
                                AdLog.info("延时的视频名称" + delayedVideoName);
                            }
                        }
                    }
                    if (!hasFacebook) {
                        delayedVideoName = video_items.get((int)UnityCallOffAbsent.video_init_amount).getChannel().GetName();
                    }
                } catch (Exception e) {
                    AdLog.error(e);
                    delayedVideoName = "";
                }
            } else {
                delayedVideoName = "";
            }
        } catch (Exception e) {
            AdLog.error(e);
            delayedVideoName = "";
            delayedAdName = "";
        }
    }

    public static void requestAd() {
        try {
            // Recomputed on every request because the choice depends on FacebookManager's
            // screenReady at that moment.
            updateDelayNames();
            final AdModel adModel = AdDispatcher.getInstance().getModels().get(AdModel.AdType.AD);
            if (adModel != null) {
                boolean useFallback = false;
                if (adModel.getItems() != null) {
                    if (adModel.getItems().size() > 0) {
                        AdScheduler.showNextChannel(AdModel.AdType.AD);
                    } else {
                        useFallback = true;
                    }
                } else {
                    useFallback = true;
                }
                // With no AD items, it goes straight on to the Video and Banner queues.
                if (useFallback) {
                    AdScheduler.requestVideoFallback();
                }
            } else {
                AdScheduler.requestVideoFallback();
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    public static void requestVideoFallback() {
        if (fallbackRequested) return;
        fallbackRequested = true;
        // Posting to the UI thread gives showNextChannel a thread with a Looper, which the new
        // Handler() calls there need.
        AdPlugin.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdScheduler.showNextChannel(AdModel.AdType.Video);
                AdScheduler.showNextChannel(AdModel.AdType.Banner);
            }
        });
    }

    public static void initSdks() {
        // initRequested is set here and cleared nowhere in this class, so the SDK init runs at
        // most once.
        if (initRequested) return;
        initRequested = true;
        AdPlugin.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdDispatcher.getInstance().init(AdPlugin.getActivity());
                AdSdkLoader.getInstance().init(AdPlugin.getActivity());
            }
        });
    }

    public static void showNextChannel(AdModel.AdType type) {
        final ChannelType channel = peekChannel(type);
        if (channel != ChannelType.Null) {
            AdLog.debug("Begin : " + channel);
            // Non-AD heads are removed at once. An AD head is removed only when fullScreenReady,
            // so a held AD channel stays at the head and is retried on the next call.
            if (type != AdModel.AdType.AD) {
                removeChannel(type, channel);
            } else {
                if(fullScreenReady){
                    removeChannel(type, channel);
                }
            }
            switch (type) {
                case AD:
                    if(fullScreenReady){
                        // The delay is the configured value, read as seconds, minus the time since
                        // adStartTime. With ad_init_delay 5 and a start 2000 ms ago, the delay is
                        // 5000 - 2000 = 3000 ms and the queue is held that long. If the time has
                        // already passed, the delay is zero or negative, fullScreenReady stays
                        // true and the post runs at once.
                        if(managerOf(channel).getChannel().GetName().equals(delayedAdName)){
                            long delay_time = UnityCallOffAbsent.ad_init_delay*1000L - (System.currentTimeMillis() - UnityCallOffAbsent.adStartTime);
                            if(delay_time > 0){
                                fullScreenReady = false;
                            }
                            AdLog.info("全屏延时时间" + delay_time);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Releases the hold before starting the manager, so later AD
                                    // calls can proceed again.
                                    fullScreenReady = true;
                                    AdLog.info("全屏延时初始化");
                                    managerOf(channel).releaseChannel();
                                }
                            }, delay_time);
                        }else {
                            managerOf(channel).releaseChannel();
                        }
                    }
                    break;
                case Video:
                    // Uses the same formula with video_init_delay, but it does not touch
                    // fullScreenReady, so the Video queue is never held.
                    if(managerOf(channel).getChannel().GetName().equals(delayedVideoName)){
                        long delay_time = UnityCallOffAbsent.video_init_delay*1000L - (System.currentTimeMillis() - UnityCallOffAbsent.adStartTime);
                        AdLog.info("视频延时时间" + delay_time);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AdLog.info("视频延时初始化");
                                managerOf(channel).destroy();
                            }
                        }, delay_time);
                    }else{
                        managerOf(channel).destroy();
                    }
                    break;
                case Banner:
                    managerOf(channel).requestBanner();
                    break;
            }
        } else {
            // An empty Video queue means every video channel has been started; only then is SDK
            // init requested.
            if (type == AdModel.AdType.Video) {
                AdScheduler.initSdks();
            }
        }
    }

    /**
     * Delegates to ChannelType.Manager. Admob, facebook, ironsource, vungle, unity and sprinkle
     * map to their own singletons, and every other channel maps to DefaultManager.
     */
    public static AdController managerOf(ChannelType channelType) {
        return channelType.Manager();
    }
}
