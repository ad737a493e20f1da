package com.ads.sdk.core.plugin.model;

import java.util.ArrayList;

/**
 * The ordered channel list of one ad type, as the ad data gives it.
 */
public class AdModel {

    /**
     * value is what the show listener receives: 0 for the interstitial, 1 for the rewarded video.
     */
    public enum AdType {
        Null(-1),
        AD(0),
        Video(1),
        Banner(2);

        public final int value;

        AdType(int value) {
            this.value = value;
        }
    }

    private final ArrayList<AdItem> items = new ArrayList<>();

    public ArrayList<AdItem> getItems() {
        return items;
    }
}
