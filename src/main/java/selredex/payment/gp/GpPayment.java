/*
 * Google Play billing channel built on IabHelper. init reads the key and product list, then on the
 * UI thread starts the helper, records the setup outcome, registers a purchases-updated receiver
 * and queries the inventory. A successful non-empty inventory query starts a thread that consumes
 * owned in-app purchases one at a time. Each consume result maps the sku back to a point, is
 * reported, and goes to PayCallAbsentOff's payment callback with code 1 or 2. pay maps a point to
 * a product and stores payStr under that productId in "pay_file" so the consume step can recover
 * it. It then opens GpPayAbsentActOff, and the first launch starts a 20-second inventory poll.
 */
package selredex.payment.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.absent.absentflurry.FlurryApiAbsent;
import com.absent.fbabsent.FacebookAbsent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import selredex.payment.core.base.PayChannel;
import selredex.payment.core.config.ChannelConfig;
import selredex.helper.PayHelper;
import selredex.payment.config.PaymentManager;
import selredex.report.PayReporter;
import selredex.payabsentoff.GpPayAbsentActOff;
import selredex.payabsentoff.PayCallAbsentOff;
import selredex.payabsentoff.util.IabBroadcastReceiver;
import selredex.payabsentoff.util.IabHelper;
import selredex.payabsentoff.util.IabResult;
import selredex.payabsentoff.util.Inventory;
import selredex.payabsentoff.util.Purchase;

public class GpPayment extends PayChannel implements IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Read from the config's gpKey; when it is null or empty no IabHelper is created and every pay
     * request fails with code 2.
     */
    private String publicKey;
    private Activity activity = null;
    /**
     * 0 until setup reports back, 1 when setup failed, 2 when ready; pay only opens the purchase
     * screen at 2.
     */
    private int setupState = 0;
    private IabHelper helper;
    /**
     * Each item's point is a string parsed as an int; pay maps point to product, and the consume
     * listener maps productId back to point.
     */
    private ArrayList<ChannelConfig.PayProductItem> products = null;
    

    @Override
    public boolean init(Activity mainActivity) {
        Log.i("PaymentGpPay", "initPay");
        activity = mainActivity;
        publicKey = ChannelConfig.load(activity).getGpKey();
        products = ChannelConfig.load(activity).getProducts();

        // init returns true before setup finishes, so a pay call made right away sees setupState 0
        // and fails with code 2.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(publicKey != null && !"".equals(publicKey)){
                    helper = new IabHelper(activity, publicKey);
                    // Enable debug logging (for a production application, you should set this to false).
                    helper.enableDebugLogging(true,"PaymentGpPay");
                    helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {
                            if (!result.isSuccess()) {
                                // Oh noes, there was a problem.
                                Log.i("PaymentGpPay", "initPay failed");
                                setupState = 1;
                            } else {
                                // Have we been disposed of in the meantime? If so, quit.
                                if (helper != null) {
                                    Log.i("PaymentGpPay", "initPay success");
                                    setupState = 2;

                                    IabBroadcastReceiver broadcastReceiver = new IabBroadcastReceiver(GpPayment.this);
                                    // The receiver calls receivedBroadcast when Play reports
                                    // changed purchases, which queries the inventory again.
                                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                                    activity.registerReceiver(broadcastReceiver, broadcastFilter);
                                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                                    try {
                                        // Any purchase still owned at this point is consumed and
                                        // reported through consumeListener just like a new one.
                                        helper.queryInventoryAsync(inventoryListener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }   
                        }
                    });
                } else{
                    PayHelper.getInstance().showAlert(activity,"请检查配置文件的gpKey值");
                }
            }
        });        

        return true;
    }

    /**
     * Consumes every owned purchase but subscriptions, which can't be consumed and stay owned. The
     * thread posts each consume back to the UI thread and waits for it to finish before the next,
     * as IabHelper refuses an async call while another one runs.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener =
    new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            if (helper == null) {
                return;
            }
            //消费所有支付成功但是未进行的操作的产品
            if (result.isFailure()) {
                Log.i("PaymentGpPay", "Failed to query inventory: " + result);
            } else {
                Log.i("PaymentGpPay", "Query inventory was successful.");
                final List<Purchase> purchases = inventory.getAllPurchases();
                Log.d("PaymentGpPay", "mpurchases: " + purchases.toString());
                if (purchases != null && !purchases.isEmpty()) {
                    //直接异步消费
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            // An exception or interrupt anywhere in the loop stops the remaining
                            // consumes; those purchases stay owned and come back on the next
                            // inventory query.
                            try {
                                for (Purchase purchase : purchases) {
                                    if (IabHelper.ITEM_TYPE_SUBS.equals(purchase.getItemType())) {
                                        continue;
                                    }
                                    consumePurchase(purchase);
                                    consumeFinished.acquire();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    };

    private void consumePurchase(final Purchase purchase) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // consumeAsync delivers its outcome to consumeListener, which releases the
                    // semaphore the consuming thread waits on.
                    helper.consumeAsync(purchase, consumeListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Without this release the consuming thread would wait forever on a consume
                    // that never started, for example when another async call is still running.
                    consumeFinished.release();
                }
            }
        });
    }

    /** Released when a consume started by consumePurchase has finished or failed to start. */
    private final Semaphore consumeFinished = new Semaphore(0);

    IabHelper.OnConsumeFinishedListener consumeListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase,
                        IabResult result) {
                    Log.i("PaymentGpPay", "Consumption finished. Purchase: " + purchase + ", result: "
                            + result);
                    // Released before anything else, so the consuming thread moves on even if
                    // helper is null or the code below throws.
                    consumeFinished.release();
                    if (helper == null) {
                        return;
                    }
                    try{
                        String sku = purchase.getSku();
                        // pay stored payStr under the productId, which is matched against the sku
                        // here; a purchase not started through pay leaves payStr "" and the
                        // callback gets an empty string.
                        SharedPreferences preferences = activity.getSharedPreferences("pay_file",Context.MODE_PRIVATE);
                        String payStr = preferences.getString(sku, "");
                        int point = 0;
                        String price = "";
                        // The first product whose productId equals the sku supplies point and
                        // price; with no match point stays 0 and price "", so the callback
                        // receives "0".
                        for(int i = 0; i < products.size(); i ++) {
                            if(sku.equals(products.get(i).productId)) {
                                // A point that is not numeric throws here, and the outer catch
                                // skips the callback.
                                point = Integer.parseInt(products.get(i).point);
                                price = products.get(i).price;
                                break;
                            }
                        }
                        // Success goes to the payment callback as code 1 and failure as code 2,
                        // each with {point, payStr}.
                        if (result.isSuccess()) {
                            try {
                                // Reports code 2 for a consumed purchase; pay reports code 1 when
                                // the request is made.
                                PayReporter.getInstance(activity).report(2, point, price, 1);
                                FacebookAbsent.chargeSuccess(point, price, "0");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(PayCallAbsentOff.getPaymentCb() != null) {
                                if(!"".equals(payStr)) {
                                    PayCallAbsentOff.getPaymentCb().onResult(1, new String[]{String.valueOf(point),payStr});
                                } else{
                                    PayCallAbsentOff.getPaymentCb().onResult(1, new String[]{String.valueOf(point),""});
                                }
                            }
                            // give user access to what he bought...
                        } else {
                            // handle error
                            if(PayCallAbsentOff.getPaymentCb() != null) {
                                if(!"".equals(payStr)) {
                                    PayCallAbsentOff.getPaymentCb().onResult(2, new String[]{String.valueOf(point),payStr});
                                } else{
                                    PayCallAbsentOff.getPaymentCb().onResult(2, new String[]{String.valueOf(point),""});
                                }
                            }
                        }                        
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                }
            };

    /**
     * Set by pay and cleared two seconds later by a sleeping thread, whatever the outcome of the
     * request.
     */
    private boolean payInProgress = false;

    
    @Override
    public void pay(Activity activity, Object... extArgs) {
        String productId = "";
        String payStr = "";
        String price = "";
        if(extArgs != null) {
            // Args are point, payStr, then the flag and an optional position. Through
            // PaymentManager.pay with code "02", (5, s, false) gives isSubscription = false.
            // Through payWithExtra with "03", (5, s, false, "p") gives flag extArgs[2] and
            // position "p". A non-numeric point throws before the try, and PaymentManager turns
            // that into code 2.
            int point = Integer.parseInt(String.valueOf(extArgs[0]));
            try {
                // The first product whose configured point equals the request supplies productId
                // and price. If none matches, productId stays "" and the request fails below.
                for(int i = 0; i < products.size(); i ++) {
                    if(point == Integer.parseInt(products.get(i).point)) {
                        productId = products.get(i).productId;
                        price = products.get(i).price;
                        break;
                    }
                }
                payStr = String.valueOf(extArgs[1]);
                boolean isSubscription = false;
                String payPosition = "";
                if("03".equals(PaymentManager.channelCode)) {
                    // A value that is not a Boolean throws ClassCastException, which the catch
                    // below turns into code 2.
                    isSubscription = (Boolean) extArgs[extArgs.length - 2];
                    payPosition = String.valueOf(extArgs[extArgs.length - 1]);
                }
                else {
                    isSubscription = (Boolean) extArgs[extArgs.length - 1];
                }
                // A second request within two seconds of an accepted one fails with code 2 and
                // sends no reports.
                if (payInProgress) {
                    if(PayCallAbsentOff.getPaymentCb() != null) {
                        PayCallAbsentOff.getPaymentCb().onResult(2, new String[] { String.valueOf(point), payStr });
                    } 
                    return;
                }
                // Set before the setup and product checks, so even a request that fails below
                // blocks others for two seconds.
                payInProgress = true;
                // reject further pay requests for two seconds
                new Thread(){
                    public void run(){
                        try {
                            Thread.sleep(2000);
                            payInProgress = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                // These reports run before the setup and product checks, so a request is reported
                // even if it then fails with code 2.
                PayReporter.getInstance(activity).report(1, point, price, 0);
                // payLevel -1 selects the point and price report; any other level reports the
                // product id, position and level held in PayCallAbsentOff.
                if (PayCallAbsentOff.payLevel == -1) {
                    FlurryApiAbsent.doCharge(point, price,
                            PayCallAbsentOff.payPosition);
                } else {
                    Log.i("PaymentGpPay", "Flurry支付请求");
                    FlurryApiAbsent.chargeRep(PayCallAbsentOff.payProductId,
                            PayCallAbsentOff.Payposition,
                            PayCallAbsentOff.payLevel);
                }
                
                FacebookAbsent.doCharge(point, price,"0");

                Log.d("PaymentGpPay", "初始化" + productId +" " +payStr +" "+ isSubscription);
                SharedPreferences preferences = activity.getSharedPreferences("pay_file",Context.MODE_PRIVATE);
                String prePayStr = preferences.getString(productId, "");
                // Writes only when payStr is non-empty and differs from the stored value, so an
                // empty payStr never overwrites an earlier one for the same productId.
                if(("".equals(prePayStr) || !payStr.equals(prePayStr)) && !"".equals(payStr)) {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString(productId, payStr); 
                    edit.commit();
                }
                // Setup pending, failed, or never started for lack of a key, or no product has
                // this point: fail with code 2 without opening the purchase screen.
                if (helper == null || setupState != 2 || "".equals(productId)) {
                    if(PayCallAbsentOff.getPaymentCb() != null) {
                        PayCallAbsentOff.getPaymentCb().onResult(2, new String[] { String.valueOf(point), payStr });
                    }
                } else {
                    // The helper and callback go to the purchase activity through a static setter,
                    // since only plain values travel in the Intent.
                    GpPayAbsentActOff.setPayHandlers(helper,  PayCallAbsentOff.getPaymentCb());
                    // Only the first launched purchase starts polling; pollingStarted makes later
                    // calls return at once.
                    startPolling();
                    Intent intent = new Intent(activity, GpPayAbsentActOff.class);
                    if (isSubscription) {
                        intent.putExtra("ItemType", "subs");
                    } else {
                        intent.putExtra("ItemType", "inapp");
                    }
                    intent.putExtra("point", point);
                    intent.putExtra("productId", productId);
                    intent.putExtra("payStr", payStr);
                    intent.putExtra("price", price);
                    intent.putExtra("payPosition",payPosition);
                    activity.startActivity(intent);
                }  
            } catch(Exception e) {
                e.printStackTrace();
                PayCallAbsentOff.getPaymentCb().onResult(2, new String[] { String.valueOf(point), payStr });
            }
        }


    }

    // re-queries the inventory when the polling thread asks for it
    Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The only message, sent every 20 seconds by the polling thread.
                case 1:
                    try {
                        if (helper != null) {
                            // If another async IabHelper call is running this throws and is
                            // logged; the next poll tries again 20 seconds later.
                            helper.queryInventoryAsync(inventoryListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Static, so once one instance has started polling, no other GpPayment in the process starts a
     * second thread.
     */
    public static boolean pollingStarted = false;

    synchronized private void startPolling() {
        if (pollingStarted) {
            return;
        }
        pollingStarted = true;
        new Thread() {
            public void run() {
                // The loop has no exit, so the thread keeps sending messages for the rest of the
                // process.
                while (true) {
                    try {
                        Thread.sleep(20000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pollHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed 
        try {
            if (helper != null) {
                helper.queryInventoryAsync(inventoryListener);
            }                
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Thrown while a query or consume is already running; this broadcast's re-query is
            // dropped, and a poll, if started, queries again later.
            e.printStackTrace();
        }
    }
}
