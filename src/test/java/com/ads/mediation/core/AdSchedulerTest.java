/*
 * Robolectric tests of how channels are started and how channel names are parsed. The first test
 * applies ad data that starts one channel per type at once and the rest after a delay. It then
 * advances the main looper's clock to see which managers have ads at each step. The second test
 * checks name parsing, including under a Turkish default locale, and the manager behind each
 * channel.
 */
package com.ads.mediation.core;

import android.app.Activity;
import android.os.Looper;

import com.ads.sdk.core.plugin.mediation.facebook.FacebookManager;
import com.ads.sdk.core.plugin.mediation.ironsource.IronSourceManager;
import com.ads.sdk.core.plugin.mediation.sprinkle.SprinkleManager;
import com.ads.sdk.core.plugin.mediation.unity.UnityManager;
import com.ads.sdk.core.plugin.mediation.vungle.VungleManager;
import com.ads.sdk.core.plugin.model.AdModel.AdType;
import com.adsdk.api.core.ads.config.ConfigLoader;
import com.adsdk.mediation.core.ads.manager.AdDispatcher;
import com.obnolix.UnityCallOffAbsent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Locale;

import testsupport.StaticState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdSchedulerTest {

    @Test
    public void theFirstChannelsStartAtOnceAndTheNextAfterTheDelay() throws Exception {
        // Static singletons outlive a test, so they are reset before the ad data is applied.
        StaticState.reset();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityCallOffAbsent.activ = game;
        UnityCallOffAbsent.adStartTime = System.currentTimeMillis();
        // With an init amount of 1 and a delay of 5 for both types, the first channel of each list
        // starts at once and the rest start after five seconds; the steps of 4 and then 1 second
        // fall on either side of that delay.
        ConfigLoader.getInstance().apply(game, new JSONObject("{\"ad_init_amount\":1,\"ad_init_delay\":5,"
                + "\"video_init_amount\":1,\"video_init_delay\":5,\"channels\":{\"AD\":[\"admob\",\"unity\",\"vungle\"],"
                + "\"Video\":[\"sprinkle\",\"ironsource\"]}}"));
        // At 4 seconds only the first AD and first Video channels have ads, and the dispatcher is
        // not yet ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(AdSdkHolder.getInstance().hasAd(AdType.AD));
        assertTrue(SprinkleManager.getInstance().hasAd(AdType.Video));
        assertFalse(UnityManager.getInstance().hasAd(AdType.AD));
        assertFalse(VungleManager.getInstance().hasAd(AdType.AD));
        assertFalse(IronSourceManager.getInstance().hasAd(AdType.Video));
        assertFalse(AdDispatcher.getInstance().ready);
        // One more second reaches the delay: the remaining channels start, and once the video
        // queue is empty the dispatcher is marked ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(UnityManager.getInstance().hasAd(AdType.AD));
        assertTrue(VungleManager.getInstance().hasAd(AdType.AD));
        assertTrue(IronSourceManager.getInstance().hasAd(AdType.Video));
        assertTrue("the SDKs are started once the video queue is empty", AdDispatcher.getInstance().ready);
    }

    @Test
    public void channelNamesParseToTheirManagers() {
        assertEquals(ChannelType.vungle, ChannelType.ParseType("Vungle"));
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(ChannelType.ironsource, ChannelType.ParseType("IronSource"));
        } finally {
            Locale.setDefault(locale);
        }
        // Unknown names, null and the text "null" all parse to Null.
        assertEquals(ChannelType.Null, ChannelType.ParseType("nope"));
        assertEquals(ChannelType.Null, ChannelType.ParseType(null));
        assertEquals(ChannelType.Null, ChannelType.ParseType("null"));
        assertSame(AdSdkHolder.getInstance(), ChannelType.admob.Manager());
        assertSame(FacebookManager.getInstance(), ChannelType.facebook.Manager());
        // A channel without its own manager maps to the default manager, which never reports an
        // ad.
        assertSame(DefaultManager.getInstance(), ChannelType.applovin.Manager());
        assertFalse(ChannelType.applovin.Manager().hasAd(AdType.AD));
    }
}
