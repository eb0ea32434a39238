package unnamed;

import android.content.Intent;
import android.widget.Toast;

import com.lantelor.supervpnpayment.R;
import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.logic.CharonVpnService;

/**
 * MainActivity's connect steps for one location id, by mode:
 * 0 the next check of checkAdThenConnect while the full-screen ad is still loading;
 * 1 the connect itself: the location is stored as the current and last one (with its name), the
 * VPN service is asked to connect to it, and a full-screen ad that is ready is shown.
 */
public class ConnectRunnable implements Runnable {
    public final MainActivity activity;
    public final String location;
    public final int mode;

    public ConnectRunnable(MainActivity activity, String location, int mode) {
        this.activity = activity;
        this.location = location;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                this.activity.checkAdThenConnect(this.location);
                break;
            case 1:
                connect(this.activity);
                break;
            default:
                break;
        }
    }

    private void connect(MainActivity activity) {
        AppConfig storage = activity.appStorage;
        storage.setCurrentLocation(this.location);
        storage.setLastLocation(this.location);
        synchronized (activity.locationList) {
            for (Object item : activity.locationList) {
                LocationInfo info = (LocationInfo) item;
                if (this.location.equals(info.id)) {
                    storage.prefs.edit().putString("KEY_CURRENT_LOCATION_NAME", info.name).apply();
                    break;
                }
            }
        }
        try {
            Intent intent = new Intent(activity, CharonVpnService.class);
            intent.putExtra(CharonVpnService.KEY_LOCATION, this.location);
            activity.startService(intent);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.service_start_error, Toast.LENGTH_LONG).show();
            // gives the button back, which prepareVpn locked in its connecting look
            if (activity.vpnService != null) {
                activity.updateConnectionState();
            }
            return;
        }
        MainActivity.showFullAdIfReady(activity);
    }
}
