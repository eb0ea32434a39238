package unnamed;

import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.logic.VpnStateService;

import java.util.Calendar;

/**
 * MainActivity's listener on VpnStateService. The service calls stateChanged() on the main thread
 * after each change; the listener redraws the connect button and status. When a disconnect asked
 * by the user begins (DISCONNECTING_SHOW_REPORT), it also starts the wait for the full-screen ad
 * that is shown once the wait ends.
 */
public class VpnStateListener {
    public final MainActivity activity;
    private VpnStateService.State lastState;

    public VpnStateListener(MainActivity activity) {
        this.activity = activity;
    }

    public void stateChanged() {
        VpnStateService service = this.activity.vpnService;
        // A destroyed screen is left alone.
        if (service == null || this.activity.destroyed) {
            return;
        }
        VpnStateService.State state = service.getState();
        if (state == VpnStateService.State.DISCONNECTING_SHOW_REPORT && this.lastState != state) {
            this.activity.checkStartTime = Calendar.getInstance().getTimeInMillis();
            this.activity.waitForFullAd();
        }
        this.lastState = state;
        this.activity.updateConnectionState();
    }
}
