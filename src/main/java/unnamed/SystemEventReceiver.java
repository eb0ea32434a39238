/*
 * Receives system broadcasts and routes them by a type fixed at construction. Type 1 tracks screen
 * on and off for a static si3 instance, type 0 forwards every non-null intent to a
 * BroadcastMonitor, and type 2 passes proxy-change intents to a ProxyChangeListener.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.chromium.net.ProxyChangeListener;

public final class SystemEventReceiver extends BroadcastReceiver
{
    public final int type;
    public final Object target;

    public SystemEventReceiver() {
        this.type = 1;
        // The no-argument constructor always targets the static si3.d instance.
        this.target = ads_mobile_sdk.si3.d;
    }

    public SystemEventReceiver(final BroadcastMonitor monitor) {
        this.type = 0;
        this.target = monitor;
    }

    public SystemEventReceiver(final ProxyChangeListener listener) {
        this.type = 2;
        this.target = listener;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final int type = this.type;
        final Object target = this.target;
        switch (type) {
            case 1: {
                final ads_mobile_sdk.si3 screenMonitor = (ads_mobile_sdk.si3)target;
                // A null action would throw NullPointerException here, because equals is called on
                // the action. Type 2 below compares from the constant, so a null action there just
                // fails to match.
                if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                    screenMonitor.a(true, screenMonitor.c);
                    // The field b is updated after a(...) is called, for both screen off and
                    // screen on.
                    screenMonitor.b = true;
                    return;
                }
                if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                    screenMonitor.a(false, screenMonitor.c);
                    screenMonitor.b = false;
                    return;
                }
                return;
            }
            case 0: {
                // Type 0 ignores null intents and forwards everything else without checking the
                // action.
                if (intent != null) {
                    ((BroadcastMonitor)target).onBroadcast(intent);
                }
                return;
            }
            default: {
                final int state = ProxyGlobals.state;
                if ("android.intent.action.PROXY_CHANGE".equals(intent.getAction())) {
                    ((ProxyChangeListener)target).updateProxyConfigFromConnectivityManager(intent);
                }
                return;
            }
        }
    }
}
