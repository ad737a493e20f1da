package selredex.payment.core;

/**
 * Receives a pay result: code 1 paid, 2 not paid, with the point and the payStr.
 */
public interface PayCallback {
    void onResult(int resultNo, String[] obs);
}
