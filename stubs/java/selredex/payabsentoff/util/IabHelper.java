package selredex.payabsentoff.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play billing's IabHelper. Setup succeeds, the account owns nothing, and
 * every purchase flow answers unpaid (user cancelled). Only a test's own call to
 * payNextPurchase makes the next flow paid; the purchase is then owned until it is consumed.
 * Consuming succeeds, except for a subscription, which can't be consumed. Setup and consuming
 * answer on the main looper's next turn, as the billing service would, and a consume started
 * before the last one has answered is refused; every other call answers at once on the calling
 * thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** What the account owns, shared by every helper of the process. */
    private static List<Purchase> owned = new ArrayList<>();
    private static boolean payNext = false;

    private String debugTag = "IabHelper";
    private boolean consumeInProgress = false;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the next purchase flow ends paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    /** For tests only: the account owns an unconsumed purchase of sku from an earlier session. */
    public static void ownPurchase(String sku) {
        owned.add(new Purchase(ITEM_TYPE_INAPP, sku));
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugTag = tag;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inventory = new Inventory();
        for (Purchase purchase : owned) {
            inventory.addPurchase(purchase);
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launch(ITEM_TYPE_INAPP, sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launch(ITEM_TYPE_SUBS, sku, listener);
    }

    private void launch(String itemType, String sku, OnIabPurchaseFinishedListener listener) {
        Log.d(debugTag, "purchase flow " + itemType + " " + sku + (payNext ? " paid" : " unpaid"));
        if (!payNext) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            return;
        }
        payNext = false;
        Purchase purchase = new Purchase(itemType, sku);
        owned.add(purchase);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        if (consumeInProgress) {
            throw new IabAsyncInProgressException("A consume is already running");
        }
        consumeInProgress = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                consumeInProgress = false;
                if (ITEM_TYPE_SUBS.equals(purchase.getItemType())) {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_DEVELOPER_ERROR, "A subscription can't be consumed: " + purchase.getSku()));
                    return;
                }
                owned.remove(purchase);
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    /** No flow waits for an activity result: each answers when it is launched. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
