package com.ads.sdk.core.plugin;

import android.app.Activity;

import com.obnolix.UnityCallOffAbsent;

/**
 * The game's activity as the ad plug-in sees it: the one the bridge's init was given last.
 */
public class AdPlugin {

    public static Activity getActivity() {
        return UnityCallOffAbsent.activ;
    }
}
