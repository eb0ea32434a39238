package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lantelor.supervpnpayment.R;
import com.lantelor.supervpnpayment.activity.LocationActivity;
import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.logic.VpnStateService;

/**
 * The location row on the main screen, the same rule as the options menu's flag item: the location
 * screen (request 109) opens only while the VPN is DISABLED; otherwise a toast asks to disconnect
 * first. Without a bound service the tap has no effect.
 */
public class SelectLocationClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public SelectLocationClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = this.activity;
        VpnStateService vpnService = activity.vpnService;
        if (vpnService == null) {
            return;
        }
        if (vpnService.getState() == VpnStateService.State.DISABLED) {
            activity.startActivityWithRequest(109, new Intent(activity, LocationActivity.class));
        } else {
            Toast.makeText(activity, R.string.disconnect_first, Toast.LENGTH_SHORT).show();
        }
    }
}
