/*
 * Parses the pay config text into a channel name, a key and a list of product items, and caches
 * the result in a static instance. Once the cache is set, load returns it without reading again.
 * Missing keys read as empty strings through optString.
 */
package selredex.payment.core.config;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import selredex.helper.PayHelper;

/**
 * The pay config asset, read through PayHelper.readConfig: "Channel", "gpKey" and "products"
 * (each with "productId", "point" and "price"). It is read once, on the first load that finds it.
 */
public class ChannelConfig {

    public static class PayProductItem {
        public String productId;
        public String point;
        public String price;
    }

    private static ChannelConfig instance = null;

    private String channel = "";
    private String gpKey = "";
    private final ArrayList<PayProductItem> products = new ArrayList<>();

    public static ChannelConfig load(Context context) {
        if (instance != null) {
            return instance;
        }
        ChannelConfig config = new ChannelConfig();
        String text = PayHelper.getInstance().readConfig(context);
        // With no text, the empty config is returned without being cached, so a later load reads
        // again.
        if (text == null) {
            return config;
        }
        try {
            JSONObject json = new JSONObject(text);
            config.channel = json.optString("Channel");
            config.gpKey = json.optString("gpKey");
            JSONArray items = json.optJSONArray("products");
            // A missing or non-array "products" gives an empty list rather than an error.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject product = items.getJSONObject(i);
                PayProductItem item = new PayProductItem();
                item.productId = product.optString("productId");
                item.point = product.optString("point");
                item.price = product.optString("price");
                config.products.add(item);
            }
        } catch (JSONException e) {
            // After a JSONException the config is still cached with whatever was parsed before it,
            // for example the products up to the first element that is not an object.
            e.printStackTrace();
        }
        instance = config;
        return instance;
    }

    public String getChannel() {
        return channel;
    }

    public String getGpKey() {
        return gpKey;
    }

    public ArrayList<PayProductItem> getProducts() {
        return products;
    }
}
