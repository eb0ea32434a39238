// Stand-in for the mobile ad SDK: a loaded full-screen ad (interstitial or app-open). The app shows
// it through ad.presenter.show(activity); the ad is a plain placeholder dialog saying "Ad" with a close button.
package unnamed.adsdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class FullScreenAd {

    public final String adUnitId;
    public final Presenter presenter = new Presenter();

    public FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public final class Presenter {

        // Shows the ad over the activity and returns its dialog, which closes with its button.
        public Dialog show(Activity activity) {
            Dialog dialog = new Dialog(activity);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(40, 40, 40, 40);
            TextView text = new TextView(activity);
            text.setText("Ad");
            layout.addView(text);
            Button close = new Button(activity);
            close.setText("Close");
            close.setOnClickListener(v -> dialog.dismiss());
            layout.addView(close);
            dialog.setContentView(layout);
            dialog.show();
            return dialog;
        }
    }
}
