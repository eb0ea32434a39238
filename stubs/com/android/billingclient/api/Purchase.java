// Stand-in for the Play Billing library: a completed purchase. The stand-in BillingClient never
// makes one by itself; only a test's BillingClient.purchaseHandler does.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public final String orderId;
    public final String purchaseToken;
    public final List<String> products;

    public Purchase(String orderId, String purchaseToken, List<String> products) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.products = products;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    public List<String> getProducts() {
        return this.products;
    }
}
