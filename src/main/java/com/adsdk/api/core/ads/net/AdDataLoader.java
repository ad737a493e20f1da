package com.adsdk.api.core.ads.net;

import android.app.Activity;

import com.ads.sdk.core.plugin.AdPlugin;
import com.adsdk.api.core.ads.config.ConfigLoader;
import com.urlabsent.ConfigAbsent;

import org.json.JSONException;
import org.json.JSONObject;

import selredex.report.PayReporter;

/**
 * Fetches the ad data from the server, saves it on the device and applies it.
 */
public class AdDataLoader {

    public static void load() throws JSONException {
        Activity activity = AdPlugin.getActivity();
        String data = PayReporter.postRequest(ConfigAbsent.getInstance().getURL_AD_DATA(), "packageName=" + activity.getPackageName());
        JSONObject json = new JSONObject(data);
        ConfigLoader.getInstance().save(activity, data);
        ConfigLoader.getInstance().apply(activity, json);
    }
}
