/*
 * Stores the ad data text in private SharedPreferences and applies it. load reads what save wrote
 * and passes it to apply. apply copies timing values into UnityCallOffAbsent's static fields, sets
 * AdGate, builds a position-to-AdConfig map and a type-to-AdModel map, and hands both to
 * AdDispatcher. Only after that does it post AdScheduler.init to the main looper.
 */
package com.adsdk.api.core.ads.config;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ads.mediation.core.AdScheduler;
import com.ads.mediation.core.ChannelType;
import com.ads.sdk.core.plugin.model.AdItem;
import com.ads.sdk.core.plugin.model.AdModel;
import com.adsdk.mediation.core.ads.manager.AdDispatcher;
import com.adsdk.mediation.core.ads.manager.AdGate;
import com.adsdk.mediation.core.ads.model.AdConfig;
import com.obnolix.UnityCallOffAbsent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Keeps the ad data on the device and applies it: the server-controlled values of the bridge, one
 * AdConfig per position ("positions"), one ordered channel list per ad type ("channels"), the ad
 * gate; then AdScheduler queues and starts the listed channels.
 */
public class ConfigLoader {
    public static final String PREFS = "ad_data_file";
    public static final String KEY = "ad_data";
    private static ConfigLoader instance = null;

    public static ConfigLoader getInstance() {
        if (instance == null) {
            instance = new ConfigLoader();
        }
        return instance;
    }

    /** Applies the ad data that the last fetch saved, if any. */
    public void load(Activity activity) throws JSONException {
        // An empty default means nothing was saved, so nothing is applied; saved text that is not
        // a JSON object throws JSONException out of load.
        String saved = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
        if (!"".equals(saved)) {
            apply(activity, new JSONObject(saved));
        }
    }

    public void save(Context context, String data) {
        // commit writes synchronously; the text is only stored here and takes effect when load or
        // apply runs.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, data).commit();
    }

    public void apply(final Activity activity, JSONObject data) throws JSONException {
        // Each value falls back to the field's current value, so data without, say, next_show_time
        // leaves that field unchanged.
        UnityCallOffAbsent.first_start_time = data.optInt("first_start_time", UnityCallOffAbsent.first_start_time);
        UnityCallOffAbsent.next_show_time = data.optInt("next_show_time", UnityCallOffAbsent.next_show_time);
        UnityCallOffAbsent.video_next_show_time = data.optLong("video_next_show_time", UnityCallOffAbsent.video_next_show_time);
        UnityCallOffAbsent.evaluate_Delays = data.optLong("evaluate_Delays", UnityCallOffAbsent.evaluate_Delays);
        UnityCallOffAbsent.ad_init_amount = data.optLong("ad_init_amount", UnityCallOffAbsent.ad_init_amount);
        UnityCallOffAbsent.video_init_amount = data.optLong("video_init_amount", UnityCallOffAbsent.video_init_amount);
        UnityCallOffAbsent.ad_init_delay = data.optLong("ad_init_delay", UnityCallOffAbsent.ad_init_delay);
        UnityCallOffAbsent.video_init_delay = data.optLong("video_init_delay", UnityCallOffAbsent.video_init_delay);
        // ad_gate defaults to 1, so ads stay allowed unless the data holds another number such as
        // 0.
        AdGate.getInstance().setAllowed(data.optInt("ad_gate", 1) == 1);

        HashMap<Integer, AdConfig> configs = new HashMap<>();
        JSONArray positions = data.optJSONArray("positions");
        // A missing positions array gives an empty config map rather than an error.
        for (int i = 0; positions != null && i < positions.length(); i++) {
            JSONObject position = positions.getJSONObject(i);
            AdConfig config = new AdConfig();
            // type must be an AdType constant name such as Video; any other name makes valueOf
            // throw IllegalArgumentException, and setAdData is never reached.
            config.adType = AdModel.AdType.valueOf(position.getString("type"));
            // A missing key keeps the default that AdConfig itself sets.
            config.maxShows = position.optInt("maxShows", config.maxShows);
            config.priority = position.optInt("priority", config.priority);
            config.probability = position.optInt("probability", config.probability);
            if (position.has("channel")) {
                config.channelType = ChannelType.ParseType(position.getString("channel"));
            }
            // Keyed by position number; a repeated position keeps the last entry.
            configs.put(position.getInt("position"), config);
        }
        HashMap<AdModel.AdType, AdModel> models = new HashMap<>();
        JSONObject channels = data.optJSONObject("channels");
        // Looks under each AdType's name, e.g. "channels": {"Video": [...]}; a type with no array
        // gets no model.
        for (AdModel.AdType type : AdModel.AdType.values()) {
            JSONArray names = channels == null ? null : channels.optJSONArray(type.name());
            if (names != null) {
                AdModel model = new AdModel();
                for (int i = 0; i < names.length(); i++) {
                    // Channels keep the order the array gives them.
                    model.getItems().add(new AdItem(ChannelType.ParseType(names.getString(i))));
                }
                models.put(type, model);
            }
        }
        AdDispatcher.getInstance().setAdData(configs, models);
        // Posting runs AdScheduler.init on the main thread after apply has returned and the
        // dispatcher already holds the new maps.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdScheduler.init(activity);
            }
        });
    }
}
