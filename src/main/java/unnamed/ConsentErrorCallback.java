package unnamed;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

/**
 * The consent-info failure listener. Mode 0 (MainActivity.onCreate) only logs the failure; the app
 * goes on without consent information.
 */
public class ConsentErrorCallback implements ConsentInformation.OnConsentInfoUpdateFailureListener {

    public final int mode;

    public ConsentErrorCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError error) {
        AppLogger.log("consent info update failed: " + error.getMessage());
    }
}
