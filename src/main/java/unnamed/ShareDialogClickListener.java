package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.lantelor.supervpnpayment.R;
import com.lantelor.supervpnpayment.activity.MainActivity;

/**
 * Positive buttons of two dialogs.
 * Mode 0, the upgrade dialog (value: VersionInfo): opens the version's link through
 * MainActivity.handleLinkClick, or the store listing when it has none. A forced update then closes
 * the screen.
 * Mode 1, the share prompt (value: the share text): sends the text through the system share sheet
 * (request 110), marks the prompt done (KEY_SHARED_4) and tells the server (/api/setShareDone.json),
 * whose reply is the account, stored and shown.
 */
public class ShareDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Object value;
    public final int mode;

    public ShareDialogClickListener(MainActivity activity, Object value, int mode) {
        this.activity = activity;
        this.value = value;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final MainActivity activity = this.activity;
        if (this.mode == 0) {
            VersionInfo versionInfo = (VersionInfo) this.value;
            String link = versionInfo.link;
            MainActivity.handleLinkClick(activity, link, StringUtils.isEmpty(link) ? "rate" : null);
            if (versionInfo.forceUpdate) {
                activity.finish();
            }
        } else if (this.mode == 1) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, (String) this.value);
            try {
                activity.startActivityWithRequest(110, Intent.createChooser(send, activity.getString(R.string.menu_share)));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            AppConfig storage = activity.appStorage;
            storage.prefs.edit().putBoolean("KEY_SHARED_4", true).apply();
            UserInfo user = storage.user;
            if (user == null) {
                return;
            }
            ApiRequest request = new ApiRequest();
            request.baseUrl = storage.getApiUrl();
            request.path = "/api/setShareDone.json";
            request.addParam("username", user.username);
            request.addParam("password", user.password);
            request.addParam("signInUsername", user.signInUsername);
            request.addParam("signInPassword", user.signInPassword);
            ApiClient.postAsync(request, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    if (response.isSuccess() && response.data instanceof UserInfo) {
                        AppConfig.getInstance(activity).saveUserInfo((UserInfo) response.data);
                        if (!activity.destroyed) {
                            activity.updateVipStatus((UserInfo) response.data);
                        }
                    }
                }
            });
        }
    }
}
