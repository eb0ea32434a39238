package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.logic.VpnStateService;

/**
 * Two listeners of MainActivity in one class:
 * <ul>
 * <li>the consent-information update (MainActivity.onCreate): the information is up to date, and
 * no consent form is required, so it is only logged;</li>
 * <li>the end of a Google sign-out (header sign-out, or the server refusing the sign-in password
 * while connecting): the account loses its sign-in (loginType, sign-in username and password, the
 * stored photo and email), the header shows the sign-in button, and a WRONG_SIGN_IN_PASSWORD error
 * is cleared so that the next state update does not sign out again.</li>
 * </ul>
 */
public class ResultListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener, OnCompleteListener<Void> {
    public final MainActivity activity;

    public ResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        AppLogger.log("consent info updated");
    }

    @Override
    public void onComplete(Task<Void> task) {
        MainActivity activity = this.activity;
        AppConfig storage = activity.appStorage;
        UserInfo user = storage.user;
        if (user != null) {
            user.loginType = 0;
            user.signInUsername = null;
            user.signInPassword = null;
            storage.saveUserInfo(user);
        }
        storage.prefs.edit().remove("KEY_USER_PHOTO").remove("KEY_USER_EMAIL").apply();
        VpnStateService vpnService = activity.vpnService;
        if (vpnService != null && vpnService.getErrorState() == VpnStateService.ErrorState.WRONG_SIGN_IN_PASSWORD) {
            vpnService.clearErrorState();
        }
        activity.updateUserHeader(user);
        // the account's VIP state follows the device's own account again
        activity.fetchLocations(false);
    }
}
