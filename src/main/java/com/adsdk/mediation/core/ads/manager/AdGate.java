package com.adsdk.mediation.core.ads.manager;

/**
 * The ad data's gate ("ad_gate": 1, or no such key, opens it). Interstitials are requested only
 * while it is open.
 */
public class AdGate {
    private static AdGate instance = null;
    private boolean allowed = false;

    public static AdGate getInstance() {
        if (instance == null) {
            instance = new AdGate();
        }
        return instance;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean canShow() {
        return allowed;
    }
}
