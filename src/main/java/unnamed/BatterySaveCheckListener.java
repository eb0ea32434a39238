package unnamed;

import android.widget.CompoundButton;

import com.lantelor.supervpnpayment.activity.MainActivity;

/**
 * The battery dialog's "don't show again" box: KEY_BATTERY_SAVE_SKIP follows it, and onCreate
 * skips the dialog while it is set.
 */
public class BatterySaveCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public BatterySaveCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.appStorage.prefs.edit().putBoolean("KEY_BATTERY_SAVE_SKIP", isChecked).apply();
    }
}
