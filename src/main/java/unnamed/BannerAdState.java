package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import unnamed.adsdk.AdLoadListener;
import unnamed.adsdk.AdSdk;

/**
 * The banner, shared app-wide through ExApplication.bannerAdState (MainActivity.loadBannerAd makes
 * it). load() tries unit 1, then 2, then 3. A loaded banner starts with a show count of 0 and goes
 * at once into the banner slot of the activity on screen, if any (AdManager). When every unit fails
 * the state is idle again, so the next loadBannerAd retries.
 */
public class BannerAdState {

    public boolean idle;
    public boolean loaded;
    public long loadedTime;
    // How many times the loaded banner has been placed; loadBannerAd reloads it at 2.
    public int showCount;
    public Context context;
    // The main-thread handler that loadBannerAd gives; the ad SDK already answers on the main thread.
    public Handler handler;
    public String adUnitId1;
    public String adUnitId2;
    public String adUnitId3;
    // The loaded banner view.
    public View bannerView;
    // The banner slot of the activity on screen, or null.
    public AdManager manager;

    public void load() {
        this.idle = false;
        this.loaded = false;
        loadUnit(1);
    }

    private void loadUnit(int unit) {
        String adUnitId = unit == 1 ? this.adUnitId1 : unit == 2 ? this.adUnitId2 : this.adUnitId3;
        AppLogger.log("banner AD " + unit + " start to load");
        AdSdk.loadBanner(this.context, adUnitId, new AdLoadListener<View>() {
            @Override
            public void onAdLoaded(View banner) {
                AppLogger.log("banner AD " + unit + " loaded");
                BannerAdState.this.bannerView = banner;
                BannerAdState.this.loaded = true;
                BannerAdState.this.loadedTime = System.currentTimeMillis();
                BannerAdState.this.showCount = 0;
                if (BannerAdState.this.manager != null) {
                    BannerAdState.this.manager.place();
                }
            }

            @Override
            public void onAdFailedToLoad(String error) {
                AppLogger.log("banner AD " + unit + " failed to load: " + error);
                if (unit < 3) {
                    loadUnit(unit + 1);
                } else {
                    BannerAdState.this.idle = true;
                }
            }
        });
    }
}
