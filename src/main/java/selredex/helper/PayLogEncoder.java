package selredex.helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The pay log's post body: the JSON text's UTF-8 bytes in Base64.
 */
public class PayLogEncoder {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
