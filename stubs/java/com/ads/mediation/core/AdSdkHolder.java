package com.ads.mediation.core;

/**
 * Stand-in for the AdMob SDK's channel manager (see StandInNetwork).
 */
public class AdSdkHolder extends StandInNetwork {
    public static AdSdkHolder instance = null;

    public static AdSdkHolder getInstance() {
        if (instance == null) {
            instance = new AdSdkHolder();
        }
        return instance;
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.admob;
    }

    /** Drops the SDK: the next getInstance starts a new one with nothing loaded. */
    public void release() {
        instance = null;
    }
}
