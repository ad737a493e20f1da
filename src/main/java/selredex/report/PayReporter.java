/*
 * Sends pay outcome events to a log server. report builds a JSON object on a new thread: type,
 * point, result, price, channel and game ids from the cgId manifest metadata, package name and pay
 * version. It records the object through PayEventRecorder and POSTs the encoded text with
 * postRequest. getInstance keeps the first Context it receives and uses it for every later report.
 * Errors are only printed and are never returned to the caller.
 */
package selredex.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.urlabsent.ConfigAbsent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import selredex.helper.PayEventRecorder;
import selredex.helper.PayLogEncoder;
import selredex.payabsentoff.PayCallAbsentOff;

/**
 * 支付日志服务器通信组件
 */
public class PayReporter {

	public static PayReporter instance = null;
	private Context context = null;

	private PayReporter(Context context) {
		this.context = context;
	}

	/**
	 * The context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static PayReporter getInstance(Context context) {
		if (instance == null) {
			instance = new PayReporter(context);
		}
		return instance;
	}

	/**
	 * 通知服务器, 支付成功与否
	 */
	public synchronized void report(final int type, final int chargePoint, final String price, final int result) {

		// The synchronized lock covers only starting the thread; the network work runs unlocked,
		// so reports can complete in any order.
		new Thread() {
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("type", type);
					json.put("chargePoint", chargePoint);
					json.put("result", result);
					json.put("price", price);
					String cgid = getCgId(context);
					// cgId is split at underscores into channel then game, so "12_34" gives
					// channelId "12" and gameId "34". Without an underscore both fields are left
					// out.
					if (cgid != null && !cgid.equals("") && cgid.contains("_")) {
						String channelId = cgid.split("_")[0];
						String gameId = cgid.split("_")[1];
						json.put("gameId", gameId);
						json.put("channelId", channelId);
					}
					json.put("packageName", context.getPackageName());
					json.put("payVersion", PayCallAbsentOff.cur_pay_version);
					PayEventRecorder.getInstance().record(context, json);
					String response = postRequest(ConfigAbsent.getInstance().getURL_PAY_LOG(), PayLogEncoder.encode(json.toString()));
					Log.i("PaymentGpPay", response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

	}

	/**
	 * 通过 AndroidManifest.xml的获取参数<meta-data cgId></meta-data>获取值
	 */
	public static String getCgId(Context context) {

		String cgId = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest has no meta-data; that throws here, and the
			// method returns the empty default. A missing key yields null.
			cgId = appInfo.metaData.getString("cgId");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cgId;
	}

	public static String postRequest(String strURL, String params) {

		StringBuffer responseBuffer = new StringBuffer();
		try {
			// adversion is always appended: a URL without a query gains "?&adversion=225", and one
			// with a query gains "&adversion=225".
			if (strURL.indexOf("?") < 0) {
				strURL = strURL + "?";
			}
			strURL += "&adversion=225";
			URL url = null;
			BufferedReader br = null;

			url = new URL(strURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();

			// The request body is written only when params is non-empty.
			if (params != null && !"".equals(params)) {
				OutputStream out = conn.getOutputStream();
				OutputStreamWriter oos = new OutputStreamWriter(out);
				BufferedWriter wr = new BufferedWriter(oos);
				wr.write(params);
				wr.flush();
				wr.close();
				oos.close();
				out.close();
			}

			int responseCode = conn.getResponseCode();
			// Only a 200 response is read, with lines joined by the platform separator and the
			// result trimmed. Any other status, or an exception, yields an empty string.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				InputStreamReader isr = new InputStreamReader(inputStream);
				br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					responseBuffer.append(line).append(System.getProperty("line.separator"));
				}
				br.close();
				isr.close();
				inputStream.close();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseBuffer.toString().trim();
	}

}
