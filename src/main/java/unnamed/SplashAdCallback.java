package unnamed;

import unnamed.adsdk.AdLoadListener;
import unnamed.adsdk.FullScreenAd;

/**
 * The app-open ad load callback: a loaded ad is kept in the state for the splash to show; a failure
 * only ends the load, and the splash ends without an ad.
 */
public class SplashAdCallback implements AdLoadListener<FullScreenAd> {

    public final SplashAdState state;
    public final AdLoadRequest request;

    public SplashAdCallback(SplashAdState state, AdLoadRequest request) {
        this.state = state;
        this.request = request;
    }

    @Override
    public void onAdLoaded(FullScreenAd ad) {
        AppLogger.log("Splash AD 1 loaded, request " + this.request.requestCode);
        this.state.ad = ad;
        this.state.loaded = true;
        this.state.loading = false;
    }

    @Override
    public void onAdFailedToLoad(String error) {
        AppLogger.log("Splash AD 1 failed to load, request " + this.request.requestCode + ": " + error);
        this.state.loading = false;
    }
}
