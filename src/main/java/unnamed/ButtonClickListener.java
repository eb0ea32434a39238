package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.logic.CharonVpnService;

/**
 * Button clicks on the main screen, by mode:
 * 0 Google sign-in (drawer header), 1 sign-out (drawer header), 2 restore a purchase (drawer
 * header), 3 the battery help link (drawer header), 4 subscribe in the VIP dialog, 5 connect,
 * 6 disconnect, 7 connect again after an error, 8 the purchase button.
 */
public class ButtonClickListener implements View.OnClickListener {
    /** The help page the drawer header's battery link opens (MainActivity.addDrawerHeader). */
    public static final String BATTERY_HELP_URL = "http://www.app-host.example/background.html";

    public final MainActivity activity;
    public final int mode;

    public ButtonClickListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                MainActivity.launchPurchaseOrSignIn(activity, 111);
                break;
            case 1:
                signOut(activity);
                break;
            case 2:
                recoverPurchase(activity);
                break;
            case 3:
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BATTERY_HELP_URL)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                if (activity.vipDialog != null) {
                    activity.vipDialog.dismiss();
                }
                MainActivity.launchPurchaseOrSignIn(activity, 113);
                break;
            case 5:
            case 7:
                MainActivity.startVpnConnection(activity);
                break;
            case 6: {
                Intent intent = new Intent(activity, CharonVpnService.class);
                intent.putExtra(CharonVpnService.KEY_DISCONNECT_FROM_USER, true);
                activity.startService(intent);
                break;
            }
            case 8:
                MainActivity.launchPurchaseOrSignIn(activity, 112);
                break;
            default:
                break;
        }
    }

    /**
     * Signs the Google account out on the device; ResultListener then drops the sign-in from the
     * stored account and refreshes the header and VIP state from the server.
     */
    public static void signOut(MainActivity activity) {
        activity.signInClient.signOut().addOnCompleteListener(activity, new ResultListener(activity));
    }

    /**
     * Asks the server to restore the purchases of the signed-in Google account
     * (/api/payment/applyRecoverPayment.json, whose reply is the account). Without a Google
     * sign-in, signing in comes first.
     */
    public static void recoverPurchase(MainActivity activity) {
        UserInfo user = activity.appStorage.user;
        if (user == null) {
            return;
        }
        boolean signedIn = user.loginType == 1 && StringUtils.isNotEmpty(user.signInUsername)
                && StringUtils.isNotEmpty(user.signInPassword);
        if (!signedIn) {
            MainActivity.launchPurchaseOrSignIn(activity, 111);
            return;
        }
        activity.showLoading();
        ApiRequest request = new ApiRequest();
        request.baseUrl = activity.appStorage.getApiUrl();
        request.path = "/api/payment/applyRecoverPayment.json";
        request.addParam("username", user.username);
        request.addParam("password", user.password);
        request.addParam("signInUsername", user.signInUsername);
        request.addParam("signInPassword", user.signInPassword);
        ApiClient.postAsync(request, new PurchaseCallback(7, activity, null, false));
    }
}
