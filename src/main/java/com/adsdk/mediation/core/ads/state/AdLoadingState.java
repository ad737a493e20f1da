package com.adsdk.mediation.core.ads.state;

/**
 * True while the waiting dialog for an ad is up.
 */
public class AdLoadingState {
    public static boolean loading = false;
}
