package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.logic.VpnStateService;

/**
 * MainActivity's binding to VpnStateService: once bound, the activity gets the service, listens
 * to it and draws its current state.
 */
public class VpnServiceConnection implements ServiceConnection {
    public final MainActivity activity;

    public VpnServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        VpnStateService service = ((VpnStateService.LocalBinder) binder).getService();
        this.activity.vpnService = service;
        service.registerListener(this.activity.vpnStateListener);
        this.activity.updateConnectionState();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.activity.vpnService = null;
    }
}
