/*
 * End-to-end Robolectric tests of the UnityCallOffAbsent entry points: init and its overloads, ad,
 * video and banner shows, game-event logging, toasts, sharing, the exit and alert dialogs, and
 * on-screen icons. Each test resets static state and starts a TestServer serving the shared ad
 * data. Most tests then start the SDK through Ads.start and wait with Looping.until for
 * asynchronous results, whether looper work, listener calls or server requests. A security manager
 * turns System.exit into an exception, so the tests that end the game can check that it exited and
 * still finish.
 */
package com.obnolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ads.mediation.core.AdSdkHolder;
import com.adsdk.api.core.AdLog;
import com.adsdk.api.core.ads.config.ConfigLoader;
import com.adsdk.api.core.ads.gate.ShareGate;
import com.adsdk.mediation.core.ads.manager.AdDispatcher;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import testsupport.Ads;
import testsupport.Looping;
import testsupport.StaticState;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityCallOffAbsentTest {
    private Activity game;
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        StaticState.reset();
        ShadowLog.clear();
        server = new TestServer(Ads.AD_DATA);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void initReportsTheStartFetchesTheAdDataAndStartsItsChannels() throws Exception {
        // Before init no video is ready. After Ads.start a video is ready, the start report with
        // type 1 has reached the game-log path, the ad-data request carried the package name, a
        // banner is loaded and next_show_time holds the served 0.
        assertFalse(UnityCallOffAbsent.checkVideoIsReadyToPlay());
        Ads.start(game);
        assertTrue(UnityCallOffAbsent.checkVideoIsReadyToPlay());
        assertEquals(1, new JSONObject(server.await("/game_log")).getJSONObject("start_log").getInt("type"));
        assertTrue(server.await("/ad_data").contains(game.getPackageName()));
        assertTrue(AdSdkHolder.getInstance().hasAd(com.ads.sdk.core.plugin.model.AdModel.AdType.Banner));
        assertEquals(0, UnityCallOffAbsent.next_show_time);
        // Start-up also logs a "reflow_user" analytics event with no parameters.
        assertTrue(Ads.logged(FlurryAgent.TAG, "reflow_user {}"));
    }

    @Test
    public void theInitOverloadsSetUpOnlyTheController() throws Exception {
        // The three-argument init only records the activity: after the looper runs, the server has
        // had no start report and no ad-data request.
        UnityCallOffAbsent.init(game, "a", "b");
        assertSame(game, com.adsdk.ui.AdController.getActivity());
        Looping.until(() -> true);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void theSavedAdDataIsAppliedAtInitAndTheFetchedOneAfter() throws Exception {
        // The saved copy differs from the served data only in next_show_time 7. init applies the
        // saved copy before returning, and the fetched data later brings the value back to 0.
        ConfigLoader.getInstance().save(game, Ads.AD_DATA.replace("\"next_show_time\":0", "\"next_show_time\":7"));
        UnityCallOffAbsent.init(game);
        assertEquals(7, UnityCallOffAbsent.next_show_time);
        Looping.until(() -> UnityCallOffAbsent.next_show_time == 0);
    }

    @Test
    public void aFinishedVideoReachesTheHandleName() throws Exception {
        Ads.start(game);
        UnityCallOffAbsent.setHandleName(game, "Game");
        // With a handle name set, a finished video sends "handleResult(1)" to that object, and the
        // video button event carries the position.
        UnityCallOffAbsent.showVideo(game, "1");
        assertEquals("Game.handleResult(1)", Looping.until(() -> Ads.unity("Game").isEmpty() ? null : Ads.unity("Game").get(0)));
        assertTrue(Ads.logged(AppEventsLogger.TAG, "fb_video_button {position=1}"));
    }

    @Test
    public void afterInitJavaTheVideoResultGoesToTheCallback() throws Exception {
        final AtomicInteger results = new AtomicInteger();
        // After initJava the video result goes to the HtmlCallback, and nothing is sent to an
        // unnamed game object.
        UnityCallOffAbsent.initJava(game, new HtmlCallback() {
            @Override
            public void onResult() {
                results.incrementAndGet();
            }
        });
        Looping.until(() -> AdDispatcher.getInstance().isAvailable());
        Thread.sleep(2);
        UnityCallOffAbsent.showAd(game, "1", "x");
        Looping.until(() -> results.get() == 1);
        assertTrue(Ads.unity("").isEmpty());
    }

    @Test
    public void anInterstitialIsPlayedByAStartedChannel() throws Exception {
        Ads.start(game);
        UnityCallOffAbsent.setHandleName(game, "Game");
        UnityCallOffAbsent.showFullAd(game, "0");
        // The show count rising to 1 shows that the completion ran; the log line confirms success
        // for type 0.
        Looping.until(() -> AdDispatcher.getInstance().getShowCount(0) == 1);
        assertTrue(Ads.logged(AdLog.TAG, "success ---> 0"));
    }

    @Test
    public void newShowAdRecordsTheLevelAndShows() throws Exception {
        Ads.start(game);
        // The level is stored before the show is dispatched, so it is already set when newShowAd
        // returns.
        UnityCallOffAbsent.newShowAd(0, 12);
        assertEquals(12, UnityCallOffAbsent.gameLevel);
        Looping.until(() -> AdDispatcher.getInstance().getShowCount(0) == 1);
    }

    @Test
    public void aBannerShowsAndCloses() throws Exception {
        Ads.start(game);
        UnityCallOffAbsent.showBanner(game, "2");
        Looping.until(() -> AdSdkHolder.getInstance().isBannerShowing());
        UnityCallOffAbsent.closeBannerAd(game, "a", "b");
        Looping.until(() -> !AdSdkHolder.getInstance().isBannerShowing());
    }

    @Test
    public void eachGameEventIsAnAnalyticsEventAndAPostedLog() throws Exception {
        Ads.start(game);
        // Six events plus the start report and the ad-data request make the eight requests awaited
        // below.
        UnityCallOffAbsent.gotoGameLevels("car1", 3, 2, 1);
        UnityCallOffAbsent.getGoods("gem", 1, 5, 9);
        UnityCallOffAbsent.consumeGoods("gem", 1, 2, 9);
        UnityCallOffAbsent.buttonClick("play", 4);
        UnityCallOffAbsent.userCar("car2", 7);
        UnityCallOffAbsent.userControl(2, "30", "70");
        assertTrue(Ads.logged(FlurryAgent.TAG, "game_level {count=2, isWin=1, level=3, name=car1}"));
        assertTrue(Ads.logged(FlurryAgent.TAG, "user_control {control=2, gesture_percent=70, gravity_percent=30}"));
        Looping.until(() -> server.requests.size() >= 8);
        String logs = server.requests.toString();
        for (String key : new String[]{"level_log", "get_goods_log", "consume_goods_log", "button_log", "user_log", "control_log"}) {
            assertTrue(key, logs.contains("\"" + key + "\""));
        }
        // The posted level log names gotoGameLevels' arguments car, point, n2o and level (car1, 3,
        // 2, 1). The analytics event uses different names for the same values: name, level=3,
        // count=2 and isWin=1.
        assertTrue(logs.contains("{\"level_log\":{\"car\":\"car1\",\"point\":3,\"n2o\":2,\"level\":1}}"));
    }

    @Test
    public void toastsShowTheirText() throws Exception {
        Ads.start(game);
        UnityCallOffAbsent.toast("hello", "x", 1);
        Looping.until(() -> "hello".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareIsKeptAndShowsItsToastOnlyAfterAShareOnAnotherDay() throws Exception {
        Ads.start(game);
        // The first share stores last_share_time, shows no toast and marks ShareGate done.
        UnityCallOffAbsent.shareFb(game);
        SharedPreferences shares = game.getSharedPreferences("share_file", Context.MODE_PRIVATE);
        Looping.until(() -> shares.getLong("last_share_time", 0) != 0);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShareGate.getInstance().isDone());
        // Moving the last share two days back and restarting the SDK makes the next share show the
        // completed-sharing toast.
        shares.edit().putLong("last_share_time", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        StaticState.reset();
        Ads.start(game);
        UnityCallOffAbsent.shareFb(game);
        Looping.until(() -> "Completed today’s sharing!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Turns System.exit into an exception, so that the test goes on. */
    private static final class NoExit extends SecurityManager {
        @Override
        public void checkExit(int status) {
            // Throwing here stops System.exit inside the action; the message carries the exit
            // status.
            throw new SecurityException("exit " + status);
        }

        /**
         * Every other permission is allowed, including the one needed to remove this manager in
         * the finally block.
         */
        @Override
        public void checkPermission(Permission permission) {
        }
    }

    /** Runs action and the main looper; passes when the game ends the process with System.exit(0). */
    private static void assertExits(Runnable action) {
        System.setSecurityManager(new NoExit());
        try {
            action.run();
            // Running the looper lets any posted exit run; reaching fail means the game did not
            // exit.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            fail("the game did not exit");
        } catch (SecurityException e) {
            // Only status 0 passes.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void theExitDialogFlushesTheReportsAndEndsTheGame() throws Exception {
        Ads.start(game);
        // A completed show leaves an ad result waiting, so the exit can be seen to flush it: the
        // "ad_log" post reaches the server after the exit.
        UnityCallOffAbsent.showAd(0);
        Looping.until(() -> AdDispatcher.getInstance().getShowCount(0) == 1);
        UnityCallOffAbsent.showExitDialog(game, "Leave?");
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leave?", shadowOf(dialog).getMessage().toString());
        assertExits(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertTrue(game.isFinishing());
        Looping.until(() -> server.requests.toString().contains("\"ad_log\""));
    }

    @Test
    public void closeAppEndsTheGameOnlyAfterTheExitDialog() throws Exception {
        Ads.start(game);
        // closeApp before the exit dialog leaves the activity running; after the dialog has been
        // shown, the same call exits with status 0.
        UnityCallOffAbsent.closeApp();
        Looping.until(() -> true);
        assertFalse(game.isFinishing());
        UnityCallOffAbsent.showExitDialog(game, "Leave?");
        assertExits(UnityCallOffAbsent::closeApp);
        assertTrue(game.isFinishing());
    }

    @Test
    public void theAlertIsAOneItemListThatClosesOnATap() throws Exception {
        Ads.start(game);
        UnityCallOffAbsent.showAlertDialog("Saved");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The alert is a list view whose one item is the message, and tapping that item dismisses
        // the dialog.
        ListView list = (ListView) shadowOf((AlertDialog) dialog).getView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Saved", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theLargeIconShowsAndHides() throws Exception {
        Ads.start(game);
        // The large icon is a dialog held in a static field; hiddenLargeIcon dismisses it.
        UnityCallOffAbsent.showLargeIcon("", "https://example.org/game", 1, 1, 0, 0);
        assertTrue(UnityCallOffAbsent.dialog.isShowing());
        UnityCallOffAbsent.hiddenLargeIcon();
        assertFalse(UnityCallOffAbsent.dialog.isShowing());
    }

    @Test
    public void theVideoIconShowsItsPictureAnswersClicksInsideItAndOpensItsLink() throws Exception {
        Ads.start(game);
        File picture = File.createTempFile("icon", ".png");
        picture.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The video icon is placed at 100,200 with an 8 by 8 picture. A click at x 50 misses and a
        // click at x 150 hits and opens the link. The double-click check answers false on the
        // first tap and true on the second at the same point. The icon placed by showVideoIcon2
        // with no picture answers a click at 50,150. Once the icon is hidden, even its corner
        // point reports no click.
        UnityCallOffAbsent.showVideoIcon(picture.toURI().toString(), "https://example.org/more", 1, 1, 100, 200, true);
        ViewGroup content = game.findViewById(android.R.id.content);
        ImageView icon = (ImageView) Looping.until(() -> content.getChildAt(content.getChildCount() - 1));
        Looping.until(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertFalse(UnityCallOffAbsent.checkVideoIconClick(50, 250));
        assertTrue(UnityCallOffAbsent.checkVideoIconClick(150, 250));
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals("https://example.org/more", opened.getDataString());
        assertTrue(UnityCallOffAbsent.checkVideoIconClickAttention(150, 250, "follow"));
        assertFalse(UnityCallOffAbsent.checkVideoIconClickDouble(110, 210));
        assertTrue(UnityCallOffAbsent.checkVideoIconClickDouble(110, 210));
        UnityCallOffAbsent.showVideoIcon2("", "https://example.org/more", 1, 1, 100, 200, true);
        assertTrue(UnityCallOffAbsent.checkVideoIconClick(50, 150));
        UnityCallOffAbsent.hiddenVideoIcon();
        assertFalse(UnityCallOffAbsent.checkVideoIconClick(100, 200));
    }

    @Test
    public void aVipGetsNoInterstitialOrBanner() throws Exception {
        Ads.start(game);
        // A VIP gets neither the interstitial nor the banner. The looper runs and the sleep give
        // any delayed show time to happen before the checks that none did.
        UnityCallOffAbsent.setVip();
        UnityCallOffAbsent.showAd(game, "0", 1);
        UnityCallOffAbsent.showAd(game, "2", "a", "b");
        Looping.until(() -> true);
        Thread.sleep(50);
        Looping.until(() -> true);
        assertEquals(0, AdDispatcher.getInstance().getShowCount(0));
        assertFalse(AdSdkHolder.getInstance().isBannerShowing());
    }
}
