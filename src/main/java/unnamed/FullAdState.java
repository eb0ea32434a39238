package unnamed;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantelor.supervpnpayment.activity.MainActivity;

import unnamed.adsdk.FullScreenAd;

/**
 * The interstitial of one MainActivity, with three ad units tried in order (FullAdCallback).
 * interstitialN holds the ad loaded from unit N; MainActivity.showFullAdIfReady shows the first one
 * present.
 */
public class FullAdState {

    public boolean idle;
    public boolean loading;
    public boolean loaded;
    public boolean shown;
    public boolean failed;
    public long loadStartTime;
    public FirebaseAnalytics analytics;
    public MainActivity activity;
    public String adUnitId1;
    public String adUnitId2;
    public String adUnitId3;
    public FullScreenAd interstitial1;
    public FullScreenAd interstitial2;
    public FullScreenAd interstitial3;
}
