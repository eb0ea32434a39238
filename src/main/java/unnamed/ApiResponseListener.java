/*
 * Takes one API reply for the main screen and chooses the work by mode; only mode 5 is handled,
 * and other modes do nothing. A success carrying a LocationConfig goes to applyLocations, which
 * writes to storage first and touches views only while the activity is not destroyed. Every other
 * reply goes to showFailure, which shows the message as a toast and, only for a showUpdate
 * request, swaps the screen to the retry view.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.lantelor.supervpnpayment.R;
import com.lantelor.supervpnpayment.activity.MainActivity;

/**
 * The reply to MainActivity.fetchLocations (mode 5, /api/location.json). A LocationConfig is stored
 * (account, server settings, version, text ad) and shown: locations, notice, VIP state, title,
 * upgrade dialog, text ad, then the main area. A failure shows the server's message; when the
 * request hid the main area (showUpdate) it shows the retry view, whose button asks again.
 */
public class ApiResponseListener implements ResponseCallback {
    public final MainActivity activity;
    public final boolean showUpdate;
    public final int mode;

    public ApiResponseListener(MainActivity activity, boolean showUpdate, int mode) {
        this.activity = activity;
        this.showUpdate = showUpdate;
        this.mode = mode;
    }

    @Override
    public void onResponse(ApiResponse response) {
        switch (mode) {
            case 5:
                // A success whose data is not a LocationConfig is treated as a failure as well.
                if (response.isSuccess() && response.data instanceof LocationConfig) {
                    applyLocations((LocationConfig) response.data);
                } else {
                    showFailure(response);
                }
                break;
            default:
                break;
        }
    }

    public void applyLocations(LocationConfig config) {
        AppConfig storage = activity.appStorage;
        storage.saveServerConfig(config);
        storage.saveVersionInfo(config.version);
        SharedPreferences.Editor editor = storage.prefs.edit();
        // Null ad fields are stored as "", so these keys always hold a string once any reply has
        // been applied.
        editor.putString("KEY_AD_TITLE", config.adTitle == null ? "" : config.adTitle);
        editor.putString("KEY_AD_LINK", config.adLink == null ? "" : config.adLink);
        editor.apply();
        // Storage has already been written at this point, so a reply that arrives after the
        // activity is destroyed still saves its settings; only the view work is skipped.
        if (activity.destroyed) {
            return;
        }
        activity.updateLocationList(config.locations);
        // the first location stands selected until the user picks one
        if (storage.prefs.getString("KEY_CURRENT_LOCATION_NAME", null) == null && config.locations.size() > 0) {
            LocationInfo first = config.locations.get(0);
            storage.setCurrentLocation(first.id);
            storage.prefs.edit().putString("KEY_CURRENT_LOCATION_NAME", first.name).apply();
        }
        activity.restoreSelectedLocation();

        final String noticeLink = config.noticeLink;
        final String noticeType = config.noticeType;
        if (StringUtils.isNotEmpty(config.notice)) {
            activity.noticeText.setText(config.notice);
            activity.noticeWrapper.setVisibility(View.VISIBLE);
            // The notice is clickable only when a link or a type is given; otherwise the listener
            // is cleared so that an earlier notice's handler does not stay attached.
            if (StringUtils.isNotEmpty(noticeLink) || StringUtils.isNotEmpty(noticeType)) {
                activity.noticeWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.handleLinkClick(activity, noticeLink, noticeType);
                    }
                });
            } else {
                activity.noticeWrapper.setOnClickListener(null);
            }
        } else {
            activity.noticeWrapper.setVisibility(View.GONE);
        }

        activity.loadingWrapper.setVisibility(View.GONE);
        activity.retryWrapper.setVisibility(View.GONE);
        activity.mainWrapper.setVisibility(View.VISIBLE);

        UserInfo user = storage.user;
        if (user != null) {
            // This only hides the ad area for VIP users; nothing here makes it visible again for
            // non-VIP users.
            if (MainActivity.isVip(user)) {
                activity.adWrapper.setVisibility(View.GONE);
            }
            activity.updateVipStatus(user);
        }
        activity.updateTitle();
        activity.showUpgradeDialog();
        activity.showAdTitle();
    }

    public void showFailure(ApiResponse response) {
        if (activity.destroyed) {
            return;
        }
        // getMessage returns "" for a missing message, so a reply without one shows no toast.
        if (response.getMessage().length() > 0) {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Without showUpdate, the screen keeps whichever area it was already showing.
        if (!showUpdate) {
            return;
        }
        activity.loadingWrapper.setVisibility(View.GONE);
        activity.mainWrapper.setVisibility(View.GONE);
        activity.retryWrapper.setVisibility(View.VISIBLE);
        View retryButton = activity.retryWrapper.findViewById(R.id.btnRetry);
        // The button is looked up by id; if it is not found, the retry view is shown with no click
        // handler.
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks again with true, the same flag a request passes when it hides the main
                    // area.
                    activity.fetchLocations(true);
                }
            });
        }
    }
}
