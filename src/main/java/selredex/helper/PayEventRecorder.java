package selredex.helper;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every pay event on the device, in the order they came, as a JSON array in the
 * preferences file "pay_event_file".
 */
public class PayEventRecorder {
    public static final String PREFS = "pay_event_file";
    public static final String KEY = "events";
    private static PayEventRecorder instance = null;

    public static PayEventRecorder getInstance() {
        if (instance == null) {
            instance = new PayEventRecorder();
        }
        return instance;
    }

    public synchronized void record(Context context, JSONObject event) throws JSONException {
        JSONArray events = new JSONArray(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "[]"));
        events.put(event);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, events.toString()).commit();
    }
}
