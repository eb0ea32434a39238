package unnamed;

import android.os.Bundle;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import unnamed.adsdk.AdLoadListener;
import unnamed.adsdk.FullScreenAd;

/**
 * The interstitial load callback. Mode 0 is unit 1 (MainActivity.loadFullAd), 1 is unit 2 and 2 is
 * unit 3. A loaded ad goes into its unit's slot. A failed unit's slot is emptied, so an ad shown
 * before cannot show again, and the next unit is tried; when unit 3 fails too the load has failed.
 */
public class FullAdCallback implements AdLoadListener<FullScreenAd> {

    public final FullAdState state;
    public final int mode;

    public FullAdCallback(FullAdState state, int mode) {
        this.state = state;
        this.mode = mode;
    }

    @Override
    public void onAdLoaded(FullScreenAd ad) {
        AppLogger.log("full AD " + (this.mode + 1) + " loaded");
        if (this.mode == 0) {
            this.state.interstitial1 = ad;
        } else if (this.mode == 1) {
            this.state.interstitial2 = ad;
        } else {
            this.state.interstitial3 = ad;
        }
        this.state.loaded = true;
        this.state.loading = false;
    }

    @Override
    public void onAdFailedToLoad(String error) {
        AppLogger.log("full AD " + (this.mode + 1) + " failed to load: " + error);
        String nextUnitId;
        if (this.mode == 0) {
            this.state.interstitial1 = null;
            nextUnitId = this.state.adUnitId2;
        } else if (this.mode == 1) {
            this.state.interstitial2 = null;
            nextUnitId = this.state.adUnitId3;
        } else {
            this.state.interstitial3 = null;
            this.state.failed = true;
            this.state.loading = false;
            return;
        }
        AppLogger.log("full AD " + (this.mode + 2) + " start to load");
        AdRequestParams params = new AdRequestParams(nextUnitId, new LinkedHashSet(), null, new LinkedHashMap(), new Bundle(), new HashSet(), new HashSet(), new LinkedHashMap(), null);
        AdLoadRequest.loadInterstitial(params, new FullAdCallback(this.state, this.mode + 1));
    }
}
