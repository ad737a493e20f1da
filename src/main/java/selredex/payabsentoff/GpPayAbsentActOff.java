/*
 * Activity that runs one Google Play purchase described by its intent extras: point, product id,
 * payStr, price, item type and position. onCreate logs the charge to analytics, then launches a
 * subscription or in-app flow through the static IabHelper that setPayHandlers installed.
 * onActivityResult hands the billing result back to the helper, which drives purchaseListener. A
 * failure is reported and calls back with code 2. A success is consumed on the UI thread, and
 * consumeListener then reports it, logs success analytics and calls back with code 1. The activity
 * finishes once a failure, an exception or the consume result has been handled.
 */
package selredex.payabsentoff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.absent.absentflurry.FlurryApiAbsent;
import com.absent.fbabsent.FacebookAbsent;

import selredex.payment.core.PayCallback;
import selredex.report.PayReporter;
import selredex.payabsentoff.util.IabHelper;
import selredex.payabsentoff.util.IabResult;
import selredex.payabsentoff.util.Purchase;

public class GpPayAbsentActOff extends Activity {
	/**
	 * GooglePlay 支付界面
	 */
	// IabHelper类，运行支付过程需要的各种操作
	private static IabHelper helper;
	// 支付结果处理
	private static PayCallback payCallback;

	private int point = 0;
	private String productId = "";
	private String payStr = "";
	private String price = "";
	private String itemType = "";
	private String payPosition = "";

	/**
	 * Call this before the activity starts, because onCreate uses helper without a null check.
	 * Both statics are shared by every instance of this activity.
	 */
	public static void setPayHandlers(IabHelper payHelper, PayCallback responseCallBack) {
		helper = payHelper;
		payCallback = responseCallBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PaymentGpPay", "onCreate");
		Intent inIntent = getIntent();
		if (inIntent != null) {
			// A missing point extra leaves -1, and that value then appears in the callbacks and
			// reports.
			point = inIntent.getIntExtra("point", -1);
			productId = inIntent.getStringExtra("productId");
			payStr = inIntent.getStringExtra("payStr");
			price = inIntent.getStringExtra("price");
			itemType = inIntent.getStringExtra("ItemType");
			payPosition = inIntent.getStringExtra("payPosition");
			Log.i("PaymentGpPay", "payment ---->" + point + "<>" + productId + "<>" + payStr + "<>" + price + "<>"
					+ itemType + "<>" + payPosition + "<>" + PayCallAbsentOff.payLevel);

		}
		// payLevel starts at -1 and only newDoCharge changes it. So -1 selects the point/price
		// analytics calls, and any other value selects the product/position/level variant.
		if (PayCallAbsentOff.payLevel == -1) {
			FlurryApiAbsent.doCharge(point, price, PayCallAbsentOff.payPosition);
			FacebookAbsent.doCharge(point, price, PayCallAbsentOff.payPosition);
		} else {
			FlurryApiAbsent.chargeRep(PayCallAbsentOff.payProductId, PayCallAbsentOff.Payposition,
					PayCallAbsentOff.payLevel);
			Log.i("PaymentGpPay", "Flurry支付请求" + PayCallAbsentOff.payProductId + "<>"
					+ PayCallAbsentOff.Payposition + "<>" + PayCallAbsentOff.payLevel);
		}
		try {
			// "subs" selects the subscription flow and any other value selects the in-app flow. A
			// null itemType throws here, and the catch then calls back with failure code 2.
			if (itemType.equals("subs")) {
				helper.launchSubscriptionPurchaseFlow(this, productId, 10001, purchaseListener, "");
			} else {
				helper.launchPurchaseFlow(this, productId, 10001, purchaseListener, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (payCallback != null) {
				// Failure code 2 carries the point as text plus payStr; for example point 3 gives
				// {"3", payStr}.
				payCallback.onResult(2, new String[] { String.valueOf(point), payStr });
			}
			finish();
		}

	}

	// 完成支付后，处理支付结果
	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i("PaymentGpPay", "result=" + result.getResponse() + "|" + result.getMessage());
			// The static helper can be nulled by setPayHandlers after the flow starts. In that
			// case the activity finishes without any callback.
			if (helper == null){
				finish();
				return;
			}
			if (result.isFailure()) {
				Log.i("PaymentGpPay", " onCreate pay fail ");
				// Reports type 2 with result 0 for a failed purchase; the report runs on its own
				// thread.
				PayReporter.getInstance(GpPayAbsentActOff.this).report(2, point, price, 0);
				if (payCallback != null) {
					// A null or empty payStr is sent as "", so the callback array never holds
					// null.
					if (payStr != null && !"".equals(payStr)) {
						payCallback
								.onResult(2, new String[] { String.valueOf(point), payStr });
					} else {
						payCallback.onResult(2, new String[] { String.valueOf(point), "" });
					}
				}
				finish();
				return;
			} else if (result.isSuccess()) {
				try {
					// Only a successful purchase is consumed, and the activity stays open until
					// consumeListener runs.
					consumePurchase(purchase);
				} catch (Exception e) {
					e.printStackTrace();
					finish();
					return;
				}
			}
		}
	};

	// 支付成功后，通知服务器的接口进行其他的操作
	private IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				try {
					Log.i("PaymentGpPay", " onCreate pay success ");
					// Same report as the failure path, but with result 1.
					PayReporter.getInstance(GpPayAbsentActOff.this).report(2, point, price, 1);
					if (PayCallAbsentOff.payLevel == -1) {
						Log.i("PaymentGpPay", " Flurry支付成功 ");
						FlurryApiAbsent.chargeSuccess(point, price, PayCallAbsentOff.payPosition);
					} else {
						FlurryApiAbsent.chargeSuc(PayCallAbsentOff.payProductId, PayCallAbsentOff.Payposition,
								PayCallAbsentOff.payLevel);
					}
					// Facebook always receives position "0", whatever payPosition holds.
					FacebookAbsent.chargeSuccess(point, price, "0");
					if (payCallback != null) {
						if (payStr != null && !"".equals(payStr)) {
							payCallback.onResult(1,
									new String[] { String.valueOf(point), payStr });
						} else {
							payCallback.onResult(1, new String[] { String.valueOf(point), "" });
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					finish();
					return;
				}
			}
			// Also reached when the consume fails, which finishes without any callback to the
			// game.
			finish();
			return;
		}
	};

	private void consumePurchase(final Purchase purchase) {
		// consumeAsync is posted to the UI thread. If another async operation is in progress it
		// throws, and the activity finishes without a callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					helper.consumeAsync(purchase, consumeListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
					finish();
					return;
				}
				Log.d("PaymentGpPay", "Purchase:" + purchase.toString());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("PaymentGpPay", " onActivityResult");
		if (helper != null) {
			// When the helper reports it did not handle the result, the result goes to the default
			// handling. With a null helper the result is ignored.
			if (!helper.handleActivityResult(requestCode, resultCode, data)) {
				Log.i("PaymentGpPay", " onActivityResult helper!=null");
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.i("PaymentGpPay", "onActivityResult handled by IABUtil.");
			}
		}
	}

}
