package testsupport;

import android.app.Activity;

import com.adsdk.mediation.core.ads.manager.AdDispatcher;
import com.obnolix.UnityCallOffAbsent;
import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the ad side as a game does, against a TestServer that serves the ad data.
 */
public final class Ads {
    /** Position 0 interstitial, 1 video, 2 banner; no waits, cooldowns or new-player time. */
    public static final String AD_DATA = "{\"first_start_time\":0,\"next_show_time\":0,\"video_next_show_time\":0,"
            + "\"evaluate_Delays\":0,\"ad_init_amount\":2,\"video_init_amount\":2,\"ad_init_delay\":0,\"video_init_delay\":0,"
            + "\"positions\":[{\"position\":0,\"type\":\"AD\",\"probability\":1000},{\"position\":1,\"type\":\"Video\"},"
            + "{\"position\":2,\"type\":\"Banner\"}],"
            + "\"channels\":{\"AD\":[\"admob\",\"unity\"],\"Video\":[\"unity\",\"vungle\"],\"Banner\":[\"admob\"]}}";

    /** Runs the bridge's init and waits until the fetched ad data has started a video channel. */
    public static void start(Activity game) throws Exception {
        UnityCallOffAbsent.init(game);
        Looping.until(() -> AdDispatcher.getInstance().isAvailable());
        Thread.sleep(2);
    }

    public static List<String> unity(String handleName) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(handleName + ".")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    public static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
