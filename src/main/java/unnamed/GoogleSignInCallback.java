package unnamed;

import android.widget.Toast;

import com.lantelor.supervpnpayment.R;
import com.lantelor.supervpnpayment.activity.MainActivity;

/**
 * The reply to MainActivity.sendGoogleSignIn (mode 6, /api/googleSignIn.json), whose data is the
 * account with its sign-in username and password. requestCode is the one that started the
 * sign-in: 111 (the header's sign-in) refreshes the screen, 112 and 113 go on with the purchase
 * they were asked for. A failure signs the Google account out again.
 */
public class GoogleSignInCallback implements ResponseCallback {
    public final MainActivity activity;
    public final int requestCode;
    public final int mode;

    public GoogleSignInCallback(MainActivity activity, int requestCode, int mode) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.mode = mode;
    }

    @Override
    public void onResponse(ApiResponse response) {
        MainActivity activity = this.activity;
        activity.dismissProgress();
        boolean signedIn = response.isSuccess() && response.data instanceof UserInfo;
        if (signedIn) {
            UserInfo user = (UserInfo) response.data;
            user.loginType = 1;
            signedIn = StringUtils.isNotEmpty(user.signInUsername) && StringUtils.isNotEmpty(user.signInPassword);
            if (signedIn) {
                activity.appStorage.saveUserInfo(user);
                if (activity.destroyed) {
                    return;
                }
                activity.updateUserHeader(user);
                if (this.requestCode == 112 || this.requestCode == 113) {
                    MainActivity.launchPurchaseOrSignIn(activity, this.requestCode);
                } else {
                    activity.fetchLocations(false);
                }
                return;
            }
        }
        AppLogger.log("google sign-in refused: " + response.status + " " + response.getMessage());
        if (activity.destroyed) {
            return;
        }
        Toast.makeText(activity, R.string.google_sign_in_fail, Toast.LENGTH_LONG).show();
        ButtonClickListener.signOut(activity);
    }
}
