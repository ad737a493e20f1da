/*
 * Reads the bundled asset 230_02_pay_config as text, shows a warning dialog on the UI thread, and
 * checks for an active connected network. readConfig passes the asset stream to readStream, which
 * joins the lines. On any failure readConfig calls showAlert and returns null. showAlert needs a
 * Context that is an Activity, because it casts to one to reach the UI thread.
 */
package selredex.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PayHelper {

	private static PayHelper instance = null;

	private PayHelper() {

	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static PayHelper getInstance() {
		if (instance == null) {
			instance = new PayHelper();
		}
		return instance;
	}

	public String readConfig(Context context) {
		String config = null;
		try {
			InputStream stream = context.getAssets().open("230_02_pay_config");
			config = readStream(stream);
		} catch (Exception e) {
			showAlert(context, "请检查230_02_pay_config文件是否存在");
		}
		return config;
	}

	private String readStream(InputStream is) throws Exception {
		InputStreamReader isr;
		String str = "";
		String readstr = "";

		isr = new InputStreamReader(is, "UTF-8");
		BufferedReader br = new BufferedReader(isr);
		// Line breaks are dropped, so the lines "a" and "b" yield "ab".
		while ((str = br.readLine()) != null) {
			readstr += str;
		}
		return readstr;
	}

	private AlertDialog dialog;

	public void showAlert(final Context context, final String message) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				dialogBuilder.setTitle("警告");
				dialogBuilder.setMessage(message);
				dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Dismisses the dialog held in the shared field, which is the one most
						// recently created by showAlert.
						dialog.dismiss();
					}
				});

				dialog = dialogBuilder.create();
				dialog.show();
			}
		});
	}

	/**
	 * 检查联网情况
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// A null result means there is no default network; otherwise the network must also be
			// connected to count.
			if (networkInfo == null || !networkInfo.isConnected()) {
				return false;
			}
			return true;
		} catch (Exception e) {

		}
		return false;
	}

}
