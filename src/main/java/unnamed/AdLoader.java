package unnamed;

import unnamed.adsdk.AdSdk;

/**
 * Loads the app-open (splash) ad.
 */
public class AdLoader {

    public static void loadAppOpenAd(AdRequestParams params, SplashAdCallback callback) {
        AdSdk.loadFullScreenAd(params.adUnitId, callback);
    }
}
