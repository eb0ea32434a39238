package unnamed;

import unnamed.adsdk.AdSdk;

/**
 * An ad load. An instance carries the request code that SplashAdCallback reports (29 for the
 * app-open ad); the static loadInterstitial starts an interstitial load.
 */
public class AdLoadRequest {

    public final int requestCode;

    public AdLoadRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    public static void loadInterstitial(AdRequestParams params, FullAdCallback callback) {
        AdSdk.loadFullScreenAd(params.adUnitId, callback);
    }
}
