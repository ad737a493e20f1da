package selredex.payment.core.base;

import android.app.Activity;

/**
 * One payment channel, picked by the pay config's "Channel".
 */
public abstract class PayChannel {

    public abstract boolean init(Activity activity);

    public abstract void pay(Activity activity, Object... extArgs);
}
