package unnamed;

import android.view.View;

import com.lantelor.supervpnpayment.activity.MainActivity;

/**
 * Clicks on the text ad (mode 2): the stored ad link goes through MainActivity.handleLinkClick,
 * which opens store links and takes "rate" as the app's own store listing.
 */
public class AdClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String link;

    public AdClickListener(int mode, MainActivity activity, String link) {
        this.mode = mode;
        this.activity = activity;
        this.link = link;
    }

    @Override
    public void onClick(View view) {
        if (this.mode == 2) {
            MainActivity.handleLinkClick(this.activity, this.link, this.link);
        }
    }
}
