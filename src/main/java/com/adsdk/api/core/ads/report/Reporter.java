/*
 * Buffers one JSON record per ad result in a static array until flush wraps the whole array under
 * "ad_log" and hands it to LogSender for the game-log address, then starts a new array. init must
 * run before the first flush so the sender gets an application context. add and flush are both
 * synchronized on the class, so a result added during a flush waits and lands in the next batch.
 */
package com.adsdk.api.core.ads.report;

import android.app.Activity;
import android.content.Context;

import com.adsdk.api.core.AdLog;
import com.adsdk.api.core.ads.stats.LogSender;
import com.urlabsent.ConfigAbsent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the dispatcher's ad results and sends them to the server under "ad_log" on flush.
 */
public class Reporter {
    private static Context context = null;
    private static JSONArray waiting = new JSONArray();

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static synchronized void add(int code, int position, String channel) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("position", position);
            json.put("channel", channel);
            json.put("time", System.currentTimeMillis());
            waiting.put(json);
        } catch (JSONException e) {
            AdLog.error(e);
        }
    }

    public static synchronized void flush() {
        // An empty buffer sends nothing, so the timed flush posts only when results have arrived.
        if (waiting.length() == 0) {
            return;
        }
        try {
            JSONObject sendjson = new JSONObject();
            sendjson.put("ad_log", waiting);
            LogSender.getInstance(context).send(ConfigAbsent.getInstance().getURL_SEND_GAME_MESSAGE(), sendjson);
            // Reached only when building the body did not throw; on a JSONException the old
            // records stay and go out with the next flush.
            waiting = new JSONArray();
        } catch (JSONException e) {
            AdLog.error(e);
        }
    }
}
