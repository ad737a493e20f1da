package selredex.payment.config;

import android.util.Log;

import selredex.payabsentoff.PayCallAbsentOff;

/**
 * Starts a pay session: init clears the product and level that a Flurry-level purchase left
 * behind, so the next plain purchase reports as one; start logs the pay version.
 */
public class PayBootstrap {

    public static void init() {
        PayCallAbsentOff.payLevel = -1;
        PayCallAbsentOff.payProductId = "0";
    }

    public static void start() {
        Log.i("PaymentGpPay", "pay version " + PayCallAbsentOff.cur_pay_version);
    }
}
