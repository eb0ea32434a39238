/*
 * Every store call goes through executeWhenConnected, which runs the work at once when connected,
 * or queues it and starts a connection if none is under way. A successful setup runs the queue in
 * order, and a failed one drops it. A disconnect only resets the two flags, so the next queued
 * task reconnects. Finished purchases skip this path and go straight to the listener given to the
 * constructor. destroy() ends the client, so it is the last call.
 */
package unnamed;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Play Billing connection of one screen. It connects at once; work asked for before the
 * connection is up waits for it (and reconnects after a disconnect). The screen's listener gets the
 * purchases that billing flows end with. destroy() closes the connection.
 */
public class BillingManager implements BillingClientStateListener, AcknowledgePurchaseResponseListener {
    public final Activity activity;
    public final BillingClient billingClient;
    /**
     * Filled only while not connected, and emptied once setup finishes, whichever way it ends.
     */
    public final List<Runnable> pendingTasks = new ArrayList<>();
    public boolean connected;
    /**
     * connecting stops a second startConnection while one is pending; connected decides whether a
     * task runs at once.
     */
    public boolean connecting;

    public BillingManager(Activity activity, PurchasesUpdatedListener purchasesListener) {
        this.activity = activity;
        this.billingClient = BillingClient.newBuilder(activity).setListener(purchasesListener).enablePendingPurchases().build();
        // Set before startConnection so that tasks queued in the meantime join this attempt
        // instead of starting another.
        this.connecting = true;
        this.billingClient.startConnection(this);
    }

    public void executeWhenConnected(Runnable task) {
        if (this.connected) {
            task.run();
            return;
        }
        this.pendingTasks.add(task);
        // A new attempt starts only when none is pending, for example after
        // onBillingServiceDisconnected has cleared both flags.
        if (!this.connecting) {
            this.connecting = true;
            this.billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        this.connecting = false;
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            AppLogger.log("billing setup failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            // The waiting tasks are dropped without running; the next executeWhenConnected tries
            // to connect again.
            this.pendingTasks.clear();
            return;
        }
        this.connected = true;
        // A snapshot is run after clearing, so a task that changes pendingTasks (destroy() clears
        // it) cannot disturb the loop.
        List<Runnable> tasks = new ArrayList<>(this.pendingTasks);
        this.pendingTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing is retried here; because connecting is false too, the next executeWhenConnected
        // reconnects.
        this.connected = false;
        this.connecting = false;
    }

    /** Asks the store for the products (type "subs" or "inapp"); the callback gets the answer. */
    public void queryProductDetails(String type, List<String> ids, final BillingQueryCallback callback) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
        final QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.queryProductDetailsAsync(params, callback);
            }
        });
    }

    /**
     * Starts the purchase screen for the product; a subscription is bought through its first offer.
     * accountId (the sign-in username) ties the purchase to the account.
     */
    public void launchBillingFlow(ProductDetails productDetails, String accountId) {
        BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        // Only subscriptions have offers; an in-app product has none and is bought without an
        // offer token.
        if (offers != null && !offers.isEmpty()) {
            productParams.setOfferToken(offers.get(0).getOfferToken());
        }
        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(productParams.build()));
        // A null or empty accountId leaves the purchase without an account id.
        if (StringUtils.isNotEmpty(accountId)) {
            flowParams.setObfuscatedAccountId(accountId);
        }
        BillingResult result = this.billingClient.launchBillingFlow(this.activity, flowParams.build());
        // A flow that fails to start is only logged and never reaches the purchases listener.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            AppLogger.log("billing flow not started: " + result.getResponseCode() + " " + result.getDebugMessage());
        }
    }

    /** Confirms a purchase the server has verified; Play refunds purchases left unacknowledged. */
    public void acknowledgePurchase(String purchaseToken) {
        // The listener is this object, which only logs the result code.
        acknowledgePurchase(purchaseToken, this);
    }

    public void acknowledgePurchase(String purchaseToken, final AcknowledgePurchaseResponseListener listener) {
        final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.acknowledgePurchase(params, listener);
            }
        });
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        AppLogger.log("purchase acknowledged: " + billingResult.getResponseCode());
    }

    public void destroy() {
        // Queued tasks are dropped before the connection ends, so none of them run against a
        // closed client.
        this.pendingTasks.clear();
        this.connected = false;
        this.billingClient.endConnection();
    }
}
