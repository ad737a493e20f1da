/*
 * Drives the pay plug-in's static entry points under Robolectric, against the IabHelper stub and a
 * local TestServer, and checks three things: which purchase screens get started, what reaches the
 * game as logged Unity messages, and what is posted and stored. Each test begins with statics put
 * back, a fresh server and a fresh activity. start() creates the plug-in, names the Unity object
 * and turns the looper once, so the stub's posted billing setup answers. Results arrive as
 * "Handle.handleResult(code,point,payStr)". In the assertions, code 1 follows a paid or consumed
 * purchase and code 2 follows a refusal or an unpaid flow.
 */
package selredex.payabsentoff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.flurry.android.FlurryAgent;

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

import selredex.helper.PayEventRecorder;
import selredex.payabsentoff.util.IabHelper;
import selredex.payment.config.PaymentManager;
import testsupport.Ads;
import testsupport.Looping;
import testsupport.StaticState;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayCallAbsentOffTest {
    private Activity game;
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // Statics are put back first, so state left by an earlier test (owned purchases, handle
        // names, channel codes) can't leak into this one.
        StaticState.reset();
        // Ads.unity reads ShadowLog, so without this a message logged by the test before would
        // satisfy awaitUnity.
        ShadowLog.clear();
        // The constructor also points ConfigAbsent's server property at this server's port, so
        // reports are posted here.
        server = new TestServer("{}");
        // setup() takes the activity through create, start and resume, so it can start activities
        // and hand out preferences.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void start() throws Exception {
        PayCallAbsentOff.onCreate(game);
        PayCallAbsentOff.setHandleName("Shop");
        // One looper turn lets the stub's posted setup answer; a test that skips it sees billing
        // not yet set up.
        Looping.until(() -> true);
    }

    private static String awaitUnity() throws Exception {
        return awaitUnity("Shop");
    }

    private static String awaitUnity(String handleName) throws Exception {
        // Returns the handle's first message once one is logged; null keeps Looping.until waiting,
        // up to five seconds.
        return Looping.until(() -> Ads.unity(handleName).isEmpty() ? null : Ads.unity(handleName).get(0));
    }

    /** The purchase screen GpPayment asked for, launched as Android would. */
    private Intent launchPurchase() {
        // Robolectric only records a started activity and never runs it, so the screen is built
        // from the intent here.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GpPayAbsentActOff.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(GpPayAbsentActOff.class, intent).create();
        return intent;
    }

    @Test
    public void startConsumesAndReportsWhatTheAccountOwns() throws Exception {
        // ownPurchase makes both purchases inapp, so the inventory query at start consumes them;
        // as the other tests' intents show, coins_large is point 1 and vip_month is point 2.
        IabHelper.ownPurchase("coins_large");
        IabHelper.ownPurchase("vip_month");
        start();
        // Each consume answers on a later looper turn, so the test waits for both messages before
        // it compares their order.
        Looping.until(() -> Ads.unity("Shop").size() == 2);
        assertEquals(Arrays.asList("Shop.handleResult(1,1,)", "Shop.handleResult(1,2,)"), Ads.unity("Shop"));
    }

    @Test
    public void anOwnedSubscriptionIsNeitherConsumedNorReported() throws Exception {
        start();
        // The paid subscription stays owned because the stub refuses to consume a subs item; after
        // the broadcast only the inapp coins_large is reported.
        IabHelper.payNextPurchase();
        PayCallAbsentOff.offerCharge(2, "sub");
        launchPurchase();
        IabHelper.ownPurchase("coins_large");
        // This is Google Play billing's action; it reaches the plug-in only through the receiver
        // that onCreate registered.
        game.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        assertEquals("Shop.handleResult(1,1,)", awaitUnity());
        assertEquals(1, Ads.unity("Shop").size());
    }

    @Test
    public void purchaseBroadcastConsumesANewlyOwnedPurchase() throws Exception {
        start();
        IabHelper.ownPurchase("vip_month");
        game.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        assertEquals("Shop.handleResult(1,2,)", awaitUnity());
    }

    @Test
    public void resultsGoToTheHandleNameOfTheOverload() throws Exception {
        // The two-argument overloads must still route results to "Other"; their second arguments
        // aren't checked here.
        PayCallAbsentOff.onCreate(game, "ignored");
        PayCallAbsentOff.setHandleName("Other", "x");
        Looping.until(() -> true);
        PayCallAbsentOff.doCharge(0, "p", 1);
        launchPurchase();
        assertEquals("Other.handleResult(2,0,)", awaitUnity("Other"));
    }

    @Test
    public void anUnpaidPurchaseEndsWithCode2() throws Exception {
        start();
        // payNextPurchase isn't called, so the stub's flow ends as a user cancel and gives code 2.
        PayCallAbsentOff.doCharge(1);
        Intent intent = launchPurchase();
        assertEquals("coins_large", intent.getStringExtra("productId"));
        assertEquals("inapp", intent.getStringExtra("ItemType"));
        assertEquals("Shop.handleResult(2,1,)", awaitUnity());
    }

    @Test
    public void aPaidPurchaseIsConsumedAndEndsWithCode1() throws Exception {
        start();
        // The paid flow is consumed on a later looper turn, and only then does code 1 arrive, with
        // the payStr "gems".
        IabHelper.payNextPurchase();
        PayCallAbsentOff.doCharge(0, "gems");
        launchPurchase();
        assertEquals("Shop.handleResult(1,0,gems)", awaitUnity());
    }

    @Test
    public void channelCode03PassesTheFlagBeforeThePayPosition() throws Exception {
        start();
        // The channel code is set after start, so it is read when the charge is made.
        PaymentManager.channelCode = "03";
        PayCallAbsentOff.doCharge(2, "s", "pos7");
        Intent intent = launchPurchase();
        assertEquals("pos7", intent.getStringExtra("payPosition"));
        assertEquals("inapp", intent.getStringExtra("ItemType"));
        assertEquals("vip_month", intent.getStringExtra("productId"));
    }

    @Test
    public void buyingByProductIdPassesTheProductsIndex() throws Exception {
        start();
        // The spaces around the id don't stop the lookup: point 1 is coins_large's index among the
        // products.
        PayCallAbsentOff.doChargeForString(" coins_large ");
        assertEquals(1, launchPurchase().getIntExtra("point", -1));
        assertEquals("Shop.handleResult(2,1,)", awaitUnity());
    }

    @Test
    public void buyingByProductIdWithALevelReportsTheLevelToFlurry() throws Exception {
        start();
        PayCallAbsentOff.newDoCharge("vip_month", 3, 7);
        assertEquals(2, launchPurchase().getIntExtra("point", -1));
        assertEquals("Shop.handleResult(2,2,)", awaitUnity());
        // The stub's TreeMap orders the keys, so this reads level 7, position 3 and productId
        // vip_month from newDoCharge("vip_month", 3, 7).
        assertTrue(Ads.logged(FlurryAgent.TAG, "charge_request_level {level=7, position=3, productId=vip_month}"));
    }

    @Test
    public void aSubscriptionUsesTheSubsItemType() throws Exception {
        start();
        PayCallAbsentOff.offerCharge(2, "sub");
        // Point 2 offered as "sub" launches the subscription flow; being unpaid, it answers
        // 2,2,sub.
        assertEquals("subs", launchPurchase().getStringExtra("ItemType"));
        assertEquals("Shop.handleResult(2,2,sub)", awaitUnity());
    }

    @Test
    public void requestAndResultArePostedEncodedAndKeptOnTheDevice() throws Exception {
        start();
        PayCallAbsentOff.doCharge(1);
        launchPurchase();
        awaitUnity();
        // A report the test before sent late can come in too: only this purchase's are taken.
        List<JSONObject> posted = Looping.until(() -> {
            List<JSONObject> reports = new ArrayList<>();
            for (String request : server.requests) {
                assertTrue(request.startsWith("/pay_log "));
                // substring(9) drops "/pay_log " (nine characters), which leaves the Base64 JSON
                // body.
                JSONObject report = new JSONObject(new String(Base64.decode(request.substring(9), Base64.DEFAULT), "UTF-8"));
                if (report.getInt("chargePoint") == 1) {
                    reports.add(report);
                }
            }
            // Each purchase posts two reports, the request and its result; fewer than two keeps
            // the test waiting.
            return reports.size() >= 2 ? reports : null;
        });
        // The arrival order isn't fixed, so the result report is picked out by type 2.
        JSONObject result = posted.get(0).getInt("type") == 2 ? posted.get(0) : posted.get(1);
        assertEquals(1, result.getInt("chargePoint"));
        assertEquals(0, result.getInt("result"));
        assertEquals("4.99", result.getString("price"));
        assertEquals("17", result.getString("channelId"));
        assertEquals("230", result.getString("gameId"));
        // The "[]" default makes a missing key fail on the length rather than throw.
        JSONArray kept = new JSONArray(game.getSharedPreferences(PayEventRecorder.PREFS, Context.MODE_PRIVATE).getString(PayEventRecorder.KEY, "[]"));
        assertEquals(2, kept.length());
    }

    @Test
    public void withoutNetworkTheRequestIsRefusedWithAToast() throws Exception {
        start();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the request fail before any purchase screen starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        PayCallAbsentOff.doCharge(1, "x");
        assertEquals("Shop.handleResult(2,1,x)", awaitUnity());
        assertEquals("请检查网络后重试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aSecondRequestWithinTwoSecondsIsRefused() throws Exception {
        start();
        PayCallAbsentOff.doCharge(1, "a");
        // The first screen is never created, so its flow never answers; the first message is
        // therefore the refusal of the second request.
        PayCallAbsentOff.doCharge(2, "b");
        assertEquals("Shop.handleResult(2,2,b)", awaitUnity());
    }

    @Test
    public void beforeBillingIsSetUpTheRequestIsRefused() throws Exception {
        PayCallAbsentOff.onCreate(game);
        PayCallAbsentOff.setHandleName("Shop");
        // No looper turn has run yet, so the posted setup result hasn't arrived and the charge is
        // refused.
        PayCallAbsentOff.doCharge(0, "early");
        assertEquals("Shop.handleResult(2,0,early)", awaitUnity());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void withNoChannelTheRequestIsRefused() throws Exception {
        PayCallAbsentOff.setHandleName("Shop");
        // onCreate is never called, so no channel is set, yet paying through PaymentManager
        // directly must still answer the game.
        PaymentManager.getInstance().pay(game, PaymentManager.unityCallback, 1, false);
        assertEquals("Shop.handleResult(2,1,)", awaitUnity());
    }

    @Test
    public void aPointNoProductHasIsRefused() throws Exception {
        start();
        // No product has index 9, so the charge is refused without starting a screen.
        PayCallAbsentOff.doCharge(9);
        assertEquals("Shop.handleResult(2,9,)", awaitUnity());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void anEmptyPayStrKeepsTheSavedOne() throws Exception {
        start();
        PayCallAbsentOff.doCharge(1, "first");
        launchPurchase();
        // Waits past the two-second limit that aSecondRequestWithinTwoSecondsIsRefused shows, so
        // the second charge isn't refused.
        Thread.sleep(2100);
        PayCallAbsentOff.doCharge(1, "");
        launchPurchase();
        // The "pay_file" preferences keep the payStr under the product id; the empty one must not
        // overwrite "first".
        assertEquals("first", game.getSharedPreferences("pay_file", Context.MODE_PRIVATE).getString("coins_large", ""));
    }
}
