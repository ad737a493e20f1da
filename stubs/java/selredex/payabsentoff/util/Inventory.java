package selredex.payabsentoff.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play billing's inventory: the purchases the account owns and has not
 * consumed.
 */
public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }
}
