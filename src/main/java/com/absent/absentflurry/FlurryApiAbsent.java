/*
 * Sends one Flurry event per call. Each public method names its event and passes its arguments as
 * key/value pairs to log, which turns both into strings and hands the map to FlurryAgent.logEvent.
 */
package com.absent.absentflurry;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Turns each game and payment call into a named Flurry event with its parameters.
 */
public class FlurryApiAbsent {

    /**
     * Reads the pairs two at a time, and a trailing key with no value is dropped; e.g.
     * log("button_click", "name", "start", "type", 2) sends {name=start, type=2}.
     */
    private static void log(String event, Object... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // String.valueOf turns a null into the text null; a repeated key keeps its last value.
            params.put(String.valueOf(keysAndValues[i]), String.valueOf(keysAndValues[i + 1]));
        }
        FlurryAgent.logEvent(event, params);
    }

    public static void reflowUser() {
        // Sent with an empty parameter map.
        log("reflow_user");
    }

    public static void doCharge(int point, String price, String position) {
        log("charge_request", "point", point, "price", price, "position", position);
    }

    public static void chargeRep(String productId, int position, int level) {
        log("charge_request_level", "productId", productId, "position", position, "level", level);
    }

    public static void chargeSuccess(int point, String price, String position) {
        log("charge_success", "point", point, "price", price, "position", position);
    }

    public static void chargeSuc(String productId, int position, int level) {
        log("charge_success_level", "productId", productId, "position", position, "level", level);
    }

    public static void gotoGameLevels(String name, int level, int count, int isWin) {
        log("game_level", "name", name, "level", level, "count", count, "isWin", isWin);
    }

    public static void getGoods(String name, int type, int count, int modelId) {
        log("get_goods", "name", name, "type", type, "count", count, "modelId", modelId);
    }

    public static void consumeGoods(String name, int type, int count, int modelId) {
        log("consume_goods", "name", name, "type", type, "count", count, "modelId", modelId);
    }

    public static void buttonClick(String name, int type) {
        log("button_click", "name", name, "type", type);
    }

    public static void userCar(String carModel, int level) {
        // The parameter key is car, not the argument's name.
        log("user_car", "car", carModel, "level", level);
    }

    public static void userControl(int control, String gravityPercent, String gesturePercent) {
        log("user_control", "control", control, "gravity_percent", gravityPercent, "gesture_percent", gesturePercent);
    }
}
