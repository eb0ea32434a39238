/*
 * Turns one product-details answer into either the purchase screen or a "product unavailable"
 * toast.
 */
package unnamed;

import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.lantelor.supervpnpayment.R;

import java.util.List;

/**
 * Mode 11: the store's answer for one product id. The billing flow for it starts, under the
 * signed-in account (signInUsername), on the main thread. A product the store does not know is
 * reported with a toast.
 */
public class BillingQueryCallback implements ProductDetailsResponseListener {
    public final int mode;
    public final BillingManager billingManager;
    public final String productId;
    public final String signInUsername;

    public BillingQueryCallback(int mode, BillingManager billingManager, String productId, String signInUsername) {
        this.mode = mode;
        this.billingManager = billingManager;
        this.productId = productId;
        this.signInUsername = signInUsername;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        ProductDetails found = null;
        // A failed query or a null list leaves found as null, which is reported the same way as an
        // unknown product; if several details match the id, the last one wins.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
            for (ProductDetails details : productDetailsList) {
                if (details.getProductId().equals(this.productId)) {
                    found = details;
                }
            }
        }
        final ProductDetails productDetails = found;
        // The store's answer may arrive off the main thread, so both the toast and the purchase
        // screen are posted to the activity's UI thread.
        this.billingManager.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (productDetails == null) {
                    AppLogger.log("product not found: " + productId + " " + billingResult.getDebugMessage());
                    Toast.makeText(billingManager.activity, R.string.account_product_unavailable, Toast.LENGTH_LONG).show();
                    return;
                }
                // The username given at construction becomes the purchase's account id;
                // launchBillingFlow leaves it out when it is empty.
                billingManager.launchBillingFlow(productDetails, signInUsername);
            }
        });
    }
}
