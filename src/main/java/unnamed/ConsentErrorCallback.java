package unnamed;

import com.google.android.gms.internal.consent_sdk.ConsentInfoUpdateFailureListener;

/**
 * The consent-info failure listener. Mode 0 (MainActivity.onCreate) only logs the failure; the app
 * goes on without consent information.
 */
public class ConsentErrorCallback implements ConsentInfoUpdateFailureListener {

    public final int mode;

    public ConsentErrorCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public void onConsentInfoUpdateFailure(String message) {
        AppLogger.log("consent info update failed: " + message);
    }
}
