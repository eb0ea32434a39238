package unnamed;

import android.app.Dialog;

import com.lantelor.supervpnpayment.activity.MainActivity;

import unnamed.adsdk.FullScreenAd;

/**
 * The app-open (splash) ad of one MainActivity. loadSplashAd starts a load, SplashAdCallback stores
 * the ad, and the splash task shows it through show().
 */
public class SplashAdState {

    public boolean showing;
    public boolean shown;
    public boolean loading;
    public boolean loaded;
    public MainActivity activity;
    public String adUnitId;
    // The loaded ad, set by SplashAdCallback.
    public FullScreenAd ad;

    /**
     * Shows the loaded ad once: it is no longer loaded, counts as shown, and is showing until its
     * dialog closes. Without a loaded ad nothing happens.
     */
    public void show() {
        if (!this.loaded || this.ad == null) {
            return;
        }
        this.loaded = false;
        this.shown = true;
        this.showing = true;
        AppLogger.log("Splash AD 1 to show");
        Dialog dialog = this.ad.presenter.show(this.activity);
        dialog.setOnDismissListener(d -> this.showing = false);
        this.ad = null;
    }
}
