/*
 * Builds one JSON record from a GameStartInfo plus the context's package name, wraps it under
 * "start_log" and hands it to LogSender, which posts it to the game-log address on its own thread.
 * A JSONException while building reaches the caller, and nothing is sent.
 */
package com.adsdk.api.core.ads.stats;

import android.content.Context;

import com.urlabsent.ConfigAbsent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the game's start to the server under "start_log".
 */
public class StartReporter {

    public static void report(Context context, GameStartInfo info) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", info.getType());
        json.put("start_time", info.getStartTimeText());
        json.put("time_stamp", info.getStartTimeStamp());
        json.put("packageName", context.getPackageName());
        JSONObject sendjson = new JSONObject();
        sendjson.put("start_log", json);
        LogSender.getInstance(context).send(ConfigAbsent.getInstance().getURL_SEND_GAME_MESSAGE(), sendjson);
    }
}
