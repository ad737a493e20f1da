/*
 * Tests AdController's rules for whether and through which channel a position's ad is shown. A
 * local TestServer serves the shared ad data with four extra positions. Each test resets static
 * state and starts the SDK on a fresh activity. It then shows positions through a listener that
 * records success, fail, nodata and limit events with the ad type's value. Finally it checks those
 * events, the show counts, toasts or the ad results flushed to the server.
 */
package com.adsdk.ui;

import android.app.Activity;

import com.adsdk.api.core.ads.listener.AdShowListener;
import com.adsdk.api.core.ads.report.Reporter;
import com.adsdk.mediation.core.ads.manager.AdDispatcher;
import com.adsdk.mediation.core.ads.manager.AdGate;
import com.obnolix.UnityCallOffAbsent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Ads;
import testsupport.Looping;
import testsupport.StaticState;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules by which AdController decides whether a position's ad is shown, and through whom. */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    /** Ads.AD_DATA's positions, and: 3 interstitial never, 4 one video only, 5 interstitial
     *  preferring a channel with no SDK, 6 video preferring vungle. */
    private static final String RULES_DATA = Ads.AD_DATA.replace("{\"position\":2,\"type\":\"Banner\"}",
            "{\"position\":2,\"type\":\"Banner\"},{\"position\":3,\"type\":\"AD\",\"probability\":0},"
                    + "{\"position\":4,\"type\":\"Video\",\"maxShows\":1},{\"position\":5,\"type\":\"AD\",\"channel\":\"mintegral\"},"
                    + "{\"position\":6,\"type\":\"Video\",\"channel\":\"vungle\"}");

    private final List<String> events = new ArrayList<>();
    private final AdShowListener listener = new AdShowListener() {
        public void onSuccess(int adType) {
            events.add("success " + adType);
        }

        public void onFail(int adType) {
            events.add("fail " + adType);
        }

        public void onNoData(int adType) {
            events.add("nodata " + adType);
        }

        // onPlaying is left out, so the events list holds only final outcomes.
        public void onPlaying(int adType) {
        }

        public void onLimit(int adType) {
            events.add("limit " + adType);
        }
    };
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        StaticState.reset();
        ShadowLog.clear();
        server = new TestServer(RULES_DATA);
        Ads.start(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void show(int position) throws Exception {
        AdController.showAd(position, listener);
        Looping.until(() -> true);
    }

    /** "code channel" of each ad result sent to the server, in order. */
    private List<String> reported() throws Exception {
        // The start report also goes to "/game_log", so earlier requests are cleared to make await
        // return this flush's post.
        server.requests.clear();
        Reporter.flush();
        JSONArray results = new JSONObject(server.await("/game_log")).getJSONArray("ad_log");
        List<String> reported = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            reported.add(results.getJSONObject(i).getInt("code") + " " + results.getJSONObject(i).getString("channel"));
        }
        return reported;
    }

    @Test
    public void anUnconfiguredPositionFailsAndANegativeOneIsAVideo() throws Exception {
        // Position 9 is not in the data and fails with type 0; a negative position is played as a
        // rewarded video, hence success with type 1.
        show(9);
        show(-1);
        assertEquals(Arrays.asList("fail 0", "success 1"), events);
    }

    @Test
    public void maxShowsLimitsThePosition() throws Exception {
        // With maxShows 1 the first video succeeds and the second is refused through onLimit.
        show(4);
        show(4);
        assertEquals(Arrays.asList("success 1", "limit 1"), events);
    }

    @Test
    public void probabilityIsPerMille() throws Exception {
        // Probability 0 per mille never shows, so position 3 fails; position 0 keeps the default
        // 1000 and always shows.
        show(3);
        show(0);
        assertEquals(Arrays.asList("fail 0", "success 0"), events);
    }

    @Test
    public void aPreferredChannelPlaysWhenItHasAnAdElseTheModelsFirst() throws Exception {
        // Position 5's preferred channel has no SDK, so the AD list's first channel plays it and
        // is reported. Position 6's preferred channel has a video and is reported itself. Both
        // results carry code 0.
        show(5);
        show(6);
        assertEquals(Arrays.asList("success 0", "success 1"), events);
        assertEquals(Arrays.asList("0 admob", "0 vungle"), reported());
    }

    private void assertInterstitialHeldBack() throws Exception {
        show(0);
        // A held-back interstitial leaves the show count at 0 and calls no listener method.
        assertEquals(0, AdDispatcher.getInstance().getShowCount(0));
        assertTrue(events.isEmpty());
    }

    @Test
    public void aNewPlayerGetsNoInterstitialAndIsReported() throws Exception {
        // A first_start_time of 60 with the first login just now puts the player in the new-player
        // window; the result is reported as code 2 with an empty channel name.
        UnityCallOffAbsent.first_start_time = 60;
        UnityCallOffAbsent.firstLoginTime = System.currentTimeMillis();
        assertInterstitialHeldBack();
        assertEquals(Arrays.asList("2 "), reported());
    }

    @Test
    public void theInterstitialCooldownHoldsBack() throws Exception {
        // A next_show_time of 30 after an interstitial that started just now keeps the cooldown
        // running.
        UnityCallOffAbsent.next_show_time = 30;
        UnityCallOffAbsent.adStartTime = System.currentTimeMillis();
        assertInterstitialHeldBack();
    }

    @Test
    public void withoutAdDataTimesNoInterstitialIsRequested() throws Exception {
        // first_start_time at -1 stands for ad data without times; the interstitial is then not
        // even requested.
        UnityCallOffAbsent.first_start_time = -1;
        assertInterstitialHeldBack();
    }

    @Test
    public void aClosedGateOrTheEvaluateWindowHoldsBack() throws Exception {
        // A closed gate holds back the interstitial. After the gate is reopened, an
        // evaluate_Delays of 600 still holds it back; with 0 it shows.
        AdGate.getInstance().setAllowed(false);
        assertInterstitialHeldBack();
        AdGate.getInstance().setAllowed(true);
        UnityCallOffAbsent.evaluate_Delays = 600;
        assertInterstitialHeldBack();
        UnityCallOffAbsent.evaluate_Delays = 0;
        show(0);
        assertEquals(Arrays.asList("success 0"), events);
    }

    @Test
    public void theVideoCooldownToastsAndHoldsBack() throws Exception {
        // During the video cooldown no listener method is called, and a toast asks the player to
        // try later instead.
        UnityCallOffAbsent.video_next_show_time = 30;
        UnityCallOffAbsent.videoStartTime = System.currentTimeMillis();
        show(1);
        assertTrue(events.isEmpty());
        assertEquals("please try later!", ShadowToast.getTextOfLatestToast());
    }
}
