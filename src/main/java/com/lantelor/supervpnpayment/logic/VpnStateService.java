package com.lantelor.supervpnpayment.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lantelor.supervpnpayment.R;
import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.data.VpnProfile;
import com.lantelor.supervpnpayment.logic.imc.ImcState;
import com.lantelor.supervpnpayment.logic.imc.RemediationInstruction;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.VpnStateListener;

/**
 * Holds the connection state and error that CharonVpnService reports and the screens show.
 * Every change is applied on the main thread, in call order, and each registered listener is told
 * of it there. An error ends the attempt: the service asks CharonVpnService to stop, which brings
 * the state to DISABLED, and the error stays until the next attempt starts (CONNECTING) or a
 * screen clears it.
 */
public class VpnStateService extends Service {
    public static final String INIT_SHOW_NOTIFY = "INIT_SHOW_NOTIFY";
    private static final String CHANNEL_ID = "vpn_state";
    private static final int NOTIFICATION_ID = 1;

    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTING_SHOW_REPORT
    }

    public enum ErrorState {
        NO_ERROR,
        VIP_EXPIRED,
        WRONG_SIGN_IN_PASSWORD,
        PURCHASE_REQUIRED,
        GENERIC_ERROR,
        API_FAIL,
        ACQUIRE_FAIL,
        ACQUIRE_RETURN_EMPTY,
        GATEWAY_OBTAIN_EMPTY,
        CHARON_START_ERROR,
        AUTH_FAILED,
        PEER_AUTH_FAILED,
        LOOKUP_FAILED,
        UNREACHABLE,
        CERTIFICATE_UNAVAILABLE,
        SING_BOX_ERROR
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<VpnStateListener> listeners = new LinkedHashSet<>();
    private volatile State state = State.DISABLED;
    private volatile ErrorState errorState = ErrorState.NO_ERROR;
    private volatile ImcState imcState = ImcState.UNKNOWN;
    private final List<RemediationInstruction> remediationInstructions = new ArrayList<>();
    private volatile VpnProfile profile;
    private volatile CharonVpnService connectionService;
    private volatile long lastConnectionTime;
    private boolean showNotify = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A start with INIT_SHOW_NOTIFY set turns on the status notification, kept in step with the
     * state from then on.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra(INIT_SHOW_NOTIFY, false)) {
            showNotify = true;
            updateNotification();
        }
        return START_NOT_STICKY;
    }

    /**
     * Adding a listener twice keeps one entry. A listener is held until it is unregistered.
     */
    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    public State getState() {
        return state;
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    /**
     * Called by the screen that has just shown the error, so listeners are not told again.
     */
    public void clearErrorState() {
        errorState = ErrorState.NO_ERROR;
    }

    /**
     * A new CONNECTING starts a new attempt and so clears the error of the last one.
     */
    public void setState(State newState, CharonVpnService service) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectionService = service;
                boolean changed = state != newState;
                state = newState;
                if (newState == State.CONNECTING && errorState != ErrorState.NO_ERROR) {
                    errorState = ErrorState.NO_ERROR;
                    changed = true;
                }
                if (changed) {
                    notifyListeners();
                }
            }
        });
    }

    /**
     * Sets the error and, for a real error, stops the connection: a start of CharonVpnService
     * without a location tears down whatever the attempt left running and sets DISABLED.
     */
    public void setError(ErrorState error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorState == error) {
                    return;
                }
                errorState = error;
                if (error != ErrorState.NO_ERROR && connectionService != null && state != State.DISABLED) {
                    startService(new Intent(VpnStateService.this, CharonVpnService.class));
                }
                notifyListeners();
            }
        });
    }

    /**
     * A connection with the given profile begins: CONNECTING, with no error and no IMC result.
     */
    public void startConnection(VpnProfile vpnProfile) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                profile = vpnProfile;
                state = State.CONNECTING;
                errorState = ErrorState.NO_ERROR;
                imcState = ImcState.UNKNOWN;
                remediationInstructions.clear();
                notifyListeners();
            }
        });
    }

    public void setImcState(ImcState newImcState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imcState != newImcState) {
                    imcState = newImcState;
                    notifyListeners();
                }
            }
        });
    }

    public void addRemediationInstruction(RemediationInstruction instruction) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                remediationInstructions.add(instruction);
                notifyListeners();
            }
        });
    }

    public void setLastConnectionTime(long millis) {
        lastConnectionTime = millis;
    }

    /**
     * Asks the CharonVpnService that last reported a state; false before any report.
     */
    public boolean isUsingSmartRoute() {
        CharonVpnService service = connectionService;
        return service != null && service.isUsingSmartRoute();
    }

    private void notifyListeners() {
        for (VpnStateListener listener : new ArrayList<>(listeners)) {
            listener.stateChanged();
        }
        updateNotification();
    }

    private void updateNotification() {
        if (!showNotify) {
            return;
        }
        int text;
        if (errorState != ErrorState.NO_ERROR) {
            text = R.string.vpn_error;
        } else if (state == State.CONNECTING) {
            text = R.string.vpn_connecting;
        } else if (state == State.CONNECTED) {
            text = R.string.vpn_connected;
        } else if (state == State.DISABLED) {
            text = R.string.vpn_idle;
        } else {
            text = R.string.vpn_disconnecting;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(text))
                .setContentIntent(pending)
                .setOngoing(state == State.CONNECTED);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
