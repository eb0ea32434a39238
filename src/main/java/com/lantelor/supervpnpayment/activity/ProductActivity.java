/*
 * Each purchase goes through a chain of steps. First, a tap makes buy ask BillingManager for the
 * subscription's details, with a BillingQueryCallback that carries the product id and the
 * account's sign-in name. Play Billing then reports the outcome to onPurchasesUpdated, which sends
 * each purchase to the server for verification. A verified purchase stores the returned user,
 * marks the result OK and acknowledges the purchase. The acknowledgement callback finally closes
 * the screen, and the activity's BillingManager is released in onDestroy.
 */
package com.lantelor.supervpnpayment.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.lantelor.supervpnpayment.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.AppLogger;
import unnamed.BillingManager;
import unnamed.BillingQueryCallback;
import unnamed.ProductInfo;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.UserInfo;

/**
 * Request 106: the VIP products of the last server reply (title, price, days). A tap buys the
 * product, a subscription like the one of the VIP dialog, through Play Billing under the signed-in
 * account. The purchase goes to the server (/api/payment/applyGooglePayment.json); once the server
 * has verified it, the account it returns is stored, the purchase is acknowledged, and the screen
 * closes with RESULT_OK, on which MainActivity reloads. Nothing else makes the user VIP.
 */
public class ProductActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    public AppConfig appStorage;
    /**
     * Read once in onCreate. The adapter and the click handler both index this list.
     */
    public List<ProductInfo> products;
    public BillingManager billingManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_product_title);
        setContentView(R.layout.product_activity);
        this.appStorage = AppConfig.getInstance(this);
        this.products = this.appStorage.getProducts();
        ListView list = findViewById(R.id.product_list);
        // The empty view replaces the list when the stored product list has no entries.
        list.setEmptyView(findViewById(R.id.product_empty_txt));
        list.setAdapter(new ProductAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                buy(products.get(position));
            }
        });
        // The billing manager lives as long as this activity and is released in onDestroy.
        this.billingManager = new BillingManager(this, this);
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy, so billing callbacks are torn down along with the
        // screen.
        this.billingManager.destroy();
        super.onDestroy();
    }

    public void buy(ProductInfo product) {
        // The sign-in username of the stored account goes to the query callback, tying the
        // purchase to that account.
        UserInfo user = this.appStorage.user;
        List<String> ids = new ArrayList<>();
        ids.add(product.productId);
        // A one-element id list queried as a subscription (SUBS), so only the tapped product's
        // details are fetched.
        this.billingManager.queryProductDetails(BillingClient.ProductType.SUBS, ids,
                new BillingQueryCallback(11, this.billingManager, product.productId, user.signInUsername));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A non-OK code, such as a cancelled flow, or a null list is only logged. Nothing is sent
        // to the server and the screen stays open.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            AppLogger.log("billing flow ended without purchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            return;
        }
        // Several purchases in one update each get their own verification request and their own
        // acknowledgement.
        for (Purchase purchase : purchases) {
            verifyPurchase(purchase);
        }
    }

    /** MainActivity's verify request, answered to this screen. */
    public void verifyPurchase(Purchase purchase) {
        // The token is read before the asynchronous call, so the acknowledgement can use it when
        // the reply arrives.
        final String purchaseToken = purchase.getPurchaseToken();
        ApiClient.postAsync(MainActivity.purchaseRequest(this.appStorage, purchase), new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // Success also requires the reply data to be a UserInfo. Any other shape is
                // treated as a failure and shown as a toast.
                if (response.isSuccess() && response.data instanceof UserInfo) {
                    appStorage.saveUserInfo((UserInfo) response.data);
                    // The result is set before acknowledging. That way it is already RESULT_OK
                    // whenever the acknowledgement callback finishes the screen.
                    setResult(RESULT_OK);
                    billingManager.acknowledgePurchase(purchaseToken, ProductActivity.this);
                    return;
                }
                String message = response.getMessage();
                // A null or empty server message falls back to the generic verification-failure
                // text.
                if (StringUtils.isEmpty(message)) {
                    message = getString(R.string.account_purchase_verify_fail);
                }
                Toast.makeText(ProductActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** The verified purchase is acknowledged; the screen closes (its result is already RESULT_OK). */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // The response code is only logged, and the screen finishes for any code.
        AppLogger.log("purchase acknowledged: " + billingResult.getResponseCode());
        finish();
    }

    public class ProductAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                // This is a two-line platform row: the first line holds the title with days, the
                // second the price.
                row = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ProductInfo product = products.get(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(getString(R.string.account_product_days, product.title, product.days));
            ((TextView) row.findViewById(android.R.id.text2)).setText(product.price);
            return row;
        }
    }
}
