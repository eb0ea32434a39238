package unnamed;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.lantelor.supervpnpayment.activity.MainActivity;

import java.util.List;

/**
 * MainActivity's purchase listener: each purchase that a billing flow ends with goes to the server
 * for verification (MainActivity.verifyPurchase). A flow that ends otherwise (cancelled, unpaid,
 * failed) is only logged.
 */
public class BillingConnectionCallback implements PurchasesUpdatedListener {
    public final MainActivity activity;

    public BillingConnectionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            AppLogger.log("billing flow ended without purchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            return;
        }
        for (Purchase purchase : purchases) {
            MainActivity.verifyPurchase(this.activity, purchase);
        }
    }
}
