package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.activity.SmartRouteActivity;

/**
 * Positive buttons of two start-up prompts.
 * Mode 0, the battery dialog: asks the system to stop optimising this app's battery use (or opens
 * the optimisation settings where the direct request is not available).
 * Mode 1, the smart-route prompt: opens the smart-route screen (request 108).
 */
public class SmartRouteClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public SmartRouteClickListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        if (this.mode == 0) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                try {
                    activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else if (this.mode == 1) {
            activity.startActivityWithRequest(108, new Intent(activity, SmartRouteActivity.class));
        }
    }
}
