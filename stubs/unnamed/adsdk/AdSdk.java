// Stand-in for the mobile ad SDK: loads full-screen and banner ads. A load answers on the main
// thread; it fails ("no fill") for an empty ad unit id and succeeds for any other.
package unnamed.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdSdk {

    public static void loadFullScreenAd(String adUnitId, AdLoadListener<FullScreenAd> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId.isEmpty()) {
                listener.onAdFailedToLoad("no fill");
            } else {
                listener.onAdLoaded(new FullScreenAd(adUnitId));
            }
        });
    }

    // The banner is a plain TextView saying "Ad".
    public static void loadBanner(Context context, String adUnitId, AdLoadListener<View> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId.isEmpty()) {
                listener.onAdFailedToLoad("no fill");
                return;
            }
            TextView banner = new TextView(context);
            banner.setText("Ad");
            banner.setGravity(Gravity.CENTER);
            banner.setPadding(0, 30, 0, 30);
            listener.onAdLoaded(banner);
        });
    }
}
