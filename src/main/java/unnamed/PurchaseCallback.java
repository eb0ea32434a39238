package unnamed;

import android.widget.Toast;

import com.lantelor.supervpnpayment.R;
import com.lantelor.supervpnpayment.activity.MainActivity;

/**
 * The server's answer to a purchase (mode 7: /api/payment/applyGooglePayment.json from
 * MainActivity.verifyPurchase, and the restore request of the drawer header). Its data is the
 * account as the server now sees it: that account is stored and the locations reload, which
 * refreshes the VIP state. A Play purchase (a token given, not yet acknowledged) is then
 * acknowledged, so that Play keeps it. A failure shows the server's message.
 */
public class PurchaseCallback implements ResponseCallback {
    public final int mode;
    public final MainActivity activity;
    public final String purchaseToken;
    public final boolean acknowledged;

    public PurchaseCallback(int mode, MainActivity activity, String purchaseToken, boolean acknowledged) {
        this.mode = mode;
        this.activity = activity;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    @Override
    public void onResponse(ApiResponse response) {
        MainActivity activity = this.activity;
        activity.dismissProgress();
        if (response.isSuccess() && response.data instanceof UserInfo) {
            activity.appStorage.saveUserInfo((UserInfo) response.data);
            if (this.purchaseToken != null && !this.acknowledged && activity.billingManager != null) {
                activity.billingManager.acknowledgePurchase(this.purchaseToken);
            }
            if (!activity.destroyed) {
                activity.fetchLocations(true);
            }
            return;
        }
        AppLogger.log("purchase not applied: " + response.status + " " + response.getMessage());
        if (!activity.destroyed) {
            String message = response.getMessage();
            if (StringUtils.isEmpty(message)) {
                message = activity.getString(R.string.account_purchase_verify_fail);
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
