/*
 * Logs Facebook app events. Both charge calls go through charge, which puts point as an int and
 * price and position as strings into a Bundle; clickVideoButton sends only the position.
 */
package com.absent.fbabsent;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * Turns each payment and video call into a named Facebook app event with its parameters.
 */
public class FacebookAbsent {

    public static void doCharge(int point, String price, String position) {
        charge("fb_charge_request", point, price, position);
    }

    public static void chargeSuccess(int point, String price, String position) {
        charge("fb_charge_success", point, price, position);
    }

    private static void charge(String event, int point, String price, String position) {
        Bundle params = new Bundle();
        params.putInt("point", point);
        params.putString("price", price);
        params.putString("position", position);
        // The event name comes from the caller, so the request and the success events share the
        // same three keys.
        AppEventsLogger.logEvent(event, params);
    }

    public static void clickVideoButton(String position) {
        Bundle params = new Bundle();
        params.putString("position", position);
        AppEventsLogger.logEvent("fb_video_button", params);
    }
}
