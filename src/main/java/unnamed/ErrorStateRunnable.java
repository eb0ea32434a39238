package unnamed;

import com.lantelor.supervpnpayment.activity.MainActivity;

/**
 * The step after a connection attempt or session ends: MainActivity posts it with adWaitDone true
 * when waitForFullAd is over (the ad loaded or the checking time ran out), and with false for an
 * error, where no wait runs. Either way the full-screen ad is shown if one is ready; that shows at
 * most once per loaded ad and never for VIP users. Only mode 0 exists.
 */
public class ErrorStateRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean adWaitDone;
    public final int mode;

    public ErrorStateRunnable(MainActivity activity, boolean adWaitDone, int mode) {
        this.activity = activity;
        this.adWaitDone = adWaitDone;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (this.activity.destroyed) {
            return;
        }
        MainActivity.showFullAdIfReady(this.activity);
    }
}
