/*
 * Starts one daemon timer per process that calls Reporter.flush first after a minute and then
 * every minute; a second start returns at once because the timer field is already set.
 */
package com.adsdk.api.core.ads.report;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Once started, sends the waiting ad results every minute.
 */
public class SdkBootstrap {
    public static final long FLUSH_PERIOD_MS = 60000L;
    private static Timer timer = null;

    public static void start() {
        if (timer != null) {
            return;
        }
        timer = new Timer("ad-report", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Reporter.flush();
            }
        }, FLUSH_PERIOD_MS, FLUSH_PERIOD_MS);
    }
}
