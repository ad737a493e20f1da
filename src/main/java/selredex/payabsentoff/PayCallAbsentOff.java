/*
 * Static entry points the game calls to start payments; the shared state they keep is read later
 * by the Google Play activity and the reporter. onCreate binds the game activity and, on the UI
 * thread, takes the callback from PaymentManager and initialises the channel. The charge methods
 * depend on mGameActivity and mResultCb, so onCreate must run first. Each charge is posted to the
 * UI thread, checked for a network, and handed to PaymentManager as a normal or offer payment;
 * where the channel code is checked, "03" selects payWithExtra. The string-based entries turn a
 * product id into its index in the ChannelConfig product list before charging.
 */
package selredex.payabsentoff;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import selredex.payment.core.PayCallback;
import selredex.payment.core.config.ChannelConfig;
import selredex.helper.PayHelper;
import selredex.payment.config.PayBootstrap;
import selredex.payment.config.PaymentManager;

public class PayCallAbsentOff {
    /**
     * Sent as payVersion in every pay log report.
     */
    public static String cur_pay_version ="2.0.6";
    private static Activity mGameActivity = null;
    /**
     * Extra text set by the charge entries and echoed back in failure callbacks. It keeps its last
     * value between calls.
     */
    public static String PayStr = "";
    public static String Paystr = null;
    public static Activity act = null;
    /**
     * payPosition, payLevel, payProductId and Payposition are read by GpPayAbsentActOff for
     * analytics. payLevel stays -1 until newDoCharge sets a level.
     */
    public static String payPosition = "0";
    public static int payLevel = -1;
    public static String payProductId = "0";
    public static int Payposition = 0;
    private static PayCallback mResultCb;

    private PayCallAbsentOff() {
    }

    /**
     * 主游戏上下文对象 , 游戏Activity 也可以使用Unity3d 的Activity
     */
    public static void onCreate(final Activity activity) {

        // The bootstrap runs on the calling thread before the activity is bound. The two-argument
        // onCreate overload skips it.
        PayBootstrap.init();
        PayBootstrap.start();
        Log.d("PaymentGpPay", "初始化init");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGameActivity = activity;
                // Only the first call takes the callback and initialises the channel; later calls
                // just rebind the activity.
                if (mResultCb == null) {
                    mResultCb = PaymentManager.unityCallback;
                    PaymentManager.getInstance().initChannel(activity);
                }

            }
        });

    }

    /**
     * 消费入口   ( 不带额外参数的消费接口 )
     */
    public static void doCharge(final int chargePoint) {

        Log.d("PaymentGpPay", "费用" + chargePoint);
        // If onCreate's runnable has not yet run, the request is dropped with no callback.
        if (mGameActivity != null) {
            mGameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!PayHelper.isNetworkAvailable(mGameActivity)) {
                        Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
                        Log.e("PaymentGpPay", "doCharge:" + PayHelper.isNetworkAvailable(mGameActivity));
                        // Without a network the game gets failure code 2 with the point and
                        // PayStr, and no payment starts.
                        mResultCb.onResult(2, new String[]{String.valueOf(chargePoint), PayStr});
                        return;
                    }
                    // Only this channel code also passes payPosition; other channels use plain
                    // pay. The false flag separates these charges from offerCharge, which passes
                    // true.
                    if ("03".equals(PaymentManager.channelCode)) {
                        PaymentManager.getInstance().payWithExtra(mGameActivity, mResultCb, chargePoint, false, payPosition);
                    } else {
                        PaymentManager.getInstance().pay(mGameActivity, mResultCb, chargePoint, false);
                    }
                }
            });
        }
    }

    /**
     * 消费入口   ( 额外参数1 的消费接口 )
     *
     * @param chargePoint
     * @param extra1
     * @param extra2
     */
    public static void doCharge(int chargePoint, String extra1, String extra2) {


        Log.d("PaymentGpPay", "费用" + chargePoint + extra1 + extra2);
        // Stores the extras in the shared fields before charging, so they stay set for later
        // charges that omit them.
        PayStr = extra1;
        payPosition = extra2;
        doCharge(chargePoint);
    }

    /**
     * 消费入口   ( 额外参数2 的消费接口 )
     *
     * @param chargePoint
     * @param extra1
     */
    public static void doCharge(int chargePoint, String extra1) {

        Log.d("PaymentGpPay", "费用" + chargePoint + extra1);
        PayStr = extra1;
        doCharge(chargePoint);
    }

    /**
     * 消费入口   ( 额外参数3 的消费接口 )
     *
     * @param chargePoint
     */
    public static void doChargeForString(final String chargePoint) {

        Log.d("PaymentGpPay", "费用" + chargePoint);

        // The first product whose id equals the trimmed input gives its index as the charge point;
        // with ids a, b, c, the input " b " charges point 1. No match means no charge and no
        // callback. The config is loaded again for each size check and each lookup.
        for (int i = 0; i < ChannelConfig.load(mGameActivity).getProducts().size(); i++) {
             String productId = ChannelConfig.load(mGameActivity).getProducts().get(i).productId;
            if (chargePoint.trim().equals(productId)) {
                doCharge(i);
                break;
            }
        }
    }

    /**
     * 消费入口   ( 额外参数4 的消费接口 )
     * @param chargePoint
     */
    public static void newDoCharge(final String chargePoint, int position, int level) {

        Log.d("PaymentGpPay", "费用" + chargePoint);
        // These are stored before the lookup, so they stay set even when no product matches.
        // Nothing in this class sets payLevel back to -1.
        payProductId = chargePoint;
        Payposition = position;
        payLevel = level;
        Log.d("PaymentGpPay", "level" + payLevel);
        for (int i = 0; i < ChannelConfig.load(mGameActivity).getProducts().size(); i++) {
            String productId = ChannelConfig.load(mGameActivity).getProducts().get(i).productId;
            // Unlike doChargeForString, the id is compared without trimming.
            if (chargePoint.equals(productId)) {
                doCharge(i);
                break;
            }
        }
    }

    /**
     * 消费入口
     *
     * @param chargePoint
     */
    public static void offerCharge(final int chargePoint, String extra1) {

        PayStr = extra1;
        // Requires onCreate to have bound mGameActivity, because this method does not check it for
        // null.
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!PayHelper.isNetworkAvailable(mGameActivity)) {
                    Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
                    Log.e("PaymentGpPay", "doCharge:" + PayHelper.isNetworkAvailable(mGameActivity));
                    mResultCb.onResult(2, new String[]{String.valueOf(chargePoint), PayStr});
                    return;
                }
                if ("03".equals(PaymentManager.channelCode)) {
                    PaymentManager.getInstance().payWithExtra(mGameActivity, mResultCb, chargePoint, true, payPosition);

                } else {
                    PaymentManager.getInstance().pay(mGameActivity, mResultCb, chargePoint, true);
                }
            }
        });
    }
    public static PayCallback getPaymentCb() {
        return mResultCb;
    }

    /**
     * 消费回调函数对象绑定
     *
     * @param handleName
     */
    public static void setHandleName(String handleName) {
        // A null or empty name is rejected with a NullPointerException; otherwise it is stored in
        // PaymentManager.unityObjectName.
        if (handleName == null || handleName.equals("")) {
            throw new NullPointerException("handle name is null");
        }
        PaymentManager.unityObjectName = handleName;
    }


    private PayCallAbsentOff(Context context) {


    }

    /**
     * Does the same binding as onCreate(Activity) but without the PayBootstrap calls;
     * unityObjectName is ignored.
     */
    @SuppressWarnings({"UnusedParameters"})
    public static void onCreate(final Activity activity, String unityObjectName) {



        Log.d("PaymentGpPay", "初始化init");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGameActivity = activity;
                if (mResultCb == null) {
                    mResultCb = PaymentManager.unityCallback;
                    PaymentManager.getInstance().initChannel(activity);
                }

            }
        });

    }

    /**
     * 消费入口   ( 不带额外参数的消费接口 )
     */
    public static void doCharge(final int chargePoint, String extra1, int extra2) {

        Log.d("PaymentGpPay", "费用" + chargePoint);
        if (mGameActivity != null) {
            mGameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!PayHelper.isNetworkAvailable(mGameActivity)) {
                        Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
                        Log.e("PaymentGpPay", "doCharge:" + PayHelper.isNetworkAvailable(mGameActivity));
                        mResultCb.onResult(2, new String[]{String.valueOf(chargePoint), PayStr});
                        return;
                    }
                    // This overload always calls pay, never payWithExtra, whatever the channel
                    // code. extra1 and extra2 are not used.
                    PaymentManager.getInstance().pay(mGameActivity, mResultCb, chargePoint, false);
                }
            });
        }
    }

    /**
     * 消费入口
     *
     * @param chargePoint
     */
    public static void offerCharge(final int chargePoint, String extra1, int extra2) {

        PayStr = extra1;
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!PayHelper.isNetworkAvailable(mGameActivity)) {
                    Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
                    Log.e("PaymentGpPay", "doCharge:" + PayHelper.isNetworkAvailable(mGameActivity));
                    mResultCb.onResult(2, new String[]{String.valueOf(chargePoint), PayStr});
                    return;
                }
                PaymentManager.getInstance().pay(mGameActivity, mResultCb, chargePoint, true);
            }
        });

    }
    /**
     * The extra argument is ignored.
     */
    public static void setHandleName(String handleName, String extra) {
        if (handleName == null || handleName.equals("")) {
            throw new NullPointerException("handle name is null");
        }
        PaymentManager.unityObjectName = handleName;
    }
    public void PayCallAbsentOffStart(){
        // Prints "test" 60 times to standard output with no newline.
        for (int i=0;i<60;i++){
            System.out.print("test");
        }
    }
}
