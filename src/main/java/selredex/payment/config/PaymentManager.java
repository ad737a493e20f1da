/*
 * Picks one payment channel from the loaded channel config and forwards pay requests to it, all
 * through a single shared instance. initChannel has to run before pay or payWithExtra; until it
 * has set a channel, or if the channel throws, the caller's callback gets result 2 with the point
 * and PayCallAbsentOff.PayStr. The static callbacks join a result code and strings into one
 * comma-separated message, so 1 with {"5","abc"} gives "1,5,abc".
 */
package selredex.payment.config;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import selredex.payment.core.PayCallback;
import selredex.payment.core.base.PayChannel;
import selredex.payment.core.config.ChannelConfig;
import selredex.helper.PayHelper;
import selredex.payment.gp.GpPayment;
import selredex.payabsentoff.PayCallAbsentOff;

public class PaymentManager {

    /**
     * Created on the first getInstance call and then reused by every later call.
     */
    private static PaymentManager instance = null;
    /**
     * Set by initChannel only when the config names GP; while it is null, pay and payWithExtra
     * report failure code 2.
     */
    private PayChannel channel = null;
    private PayChannel fallbackChannel = null;

    /**
     * GpPayment.pay reads this code: with "03" the extra args end with a subscription flag and
     * then a pay position, otherwise the flag is last.
     */
    public static String channelCode = "02";

    public static String unityObjectName = null;
    public static PayCallback unityCallback = new PayCallback() {
        @Override
        public void onResult(int resultNo, String[] obs) {
            Log.e("PaymentGpPay", " unity payresult");
            String result = "" + resultNo;
            if(obs != null && obs.length > 0) {
                for(int i = 0; i < obs.length;i ++){
                    result += "," + obs[i];
                }
            }
            Log.i("PaymentGpPay", "result is " + result);
            // Nothing is sent until a target object name has been assigned.
            if(unityObjectName != null && !unityObjectName.equals("")) {
                UnityPlayer.UnitySendMessage(unityObjectName, "handleResult", result); //第一个参数是脚本挂载的go的名字，第二个参数就是unity调用的方法名
                // The same result string also goes to a fixed object named JavaInterface.
                UnityPlayer.UnitySendMessage("JavaInterface", "handleResult", result); //第一个参数是脚本挂载的go的名字，第二个参数就是unity调用的方法名
            } 
        }
    };

    private static PaymentManager defaultInstance = null;
    /**
     * Builds the same result string as unityCallback but only logs it.
     */
    public static PayCallback silentCallback = new PayCallback() {
        @Override
        public void onResult(int resultNo, String[] obs) {
            Log.e("PaymentGpPay", " unity payresult");
            String result = "" + resultNo;
            if(obs != null && obs.length > 0) {
                for(int i = 0; i < obs.length;i ++){
                    result += "," + obs[i];
                }
            }
            Log.i("PaymentGpPay", "result is " + result);
            if(unityObjectName != null && !unityObjectName.equals("")) {
            }
        }
    };

    private PaymentManager() {

    }

    public static PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    public void initChannel(Activity activity) {
        Log.d("PaymentGpPay", "游戏界面初始化计费");
        String payChannel = "";
        try {

            // Any exception from loading the config or from channel init is caught below and only
            // printed.
            payChannel = ChannelConfig.load(activity).getChannel();
            if(payChannel != null && !"".equals(payChannel)) {
                // Only the name "GP" is recognised; any other name leaves channel null, so later
                // pay requests fail with code 2.
                if (payChannel.equals("GP")) {
                    channel = new GpPayment();
                }
                if (channel != null) {
                    channel.init(activity);
                }
            }  else{
                PayHelper.getInstance().showAlert(activity,"请确认配置文件Channel值");
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void pay(Activity activity, PayCallback callback, int point, boolean isSilent) {
        try {
            if (channel != null) {
                // On this path the callback argument is not used; GpPayment reports through
                // PayCallAbsentOff's payment callback instead.
                channel.pay(activity, point, PayCallAbsentOff.PayStr, isSilent);
                return;
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
        // Reached when no channel exists or channel.pay threw; point 5 gives {"5", PayStr} with
        // code 2.
        callback.onResult(2, new String[] { String.valueOf(point), PayCallAbsentOff.PayStr });
    }

    public void payWithExtra(Activity activity, PayCallback callback, int point, boolean isSilent, String payPosition) {
        try {
            if (channel != null) {
                // payPosition is passed as the last extra arg, and GpPayment reads it only when
                // channelCode is "03".
                channel.pay(activity, point, PayCallAbsentOff.PayStr, isSilent, payPosition);
                return;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        callback.onResult(2, new String[] { String.valueOf(point), PayCallAbsentOff.PayStr });
    }
}
