package com.adsdk.api.core.ads.stats;

import android.content.Context;

import com.adsdk.api.core.AdLog;

import org.json.JSONObject;

import selredex.report.PayReporter;

/**
 * Posts a JSON log to the server off the calling thread.
 */
public class LogSender {
    private static LogSender instance = null;

    private LogSender() {
    }

    /** The context is not needed to post; the callers hand in the game's activity. */
    public static LogSender getInstance(Context context) {
        if (instance == null) {
            instance = new LogSender();
        }
        return instance;
    }

    public void send(final String url, final JSONObject json) {
        new Thread() {
            @Override
            public void run() {
                AdLog.debug("log sent: " + json + " -> " + PayReporter.postRequest(url, json.toString()));
            }
        }.start();
    }
}
