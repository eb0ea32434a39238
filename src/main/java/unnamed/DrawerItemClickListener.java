package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.view.GravityCompat;

import com.lantelor.supervpnpayment.R;
import com.lantelor.supervpnpayment.activity.AboutActivity;
import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.activity.SettingsActivity;
import com.lantelor.supervpnpayment.activity.SmartRouteActivity;

/**
 * Drawer entry clicks (mode 0). With the header at position 0 the entries are 1 smart route,
 * 2 share, 3 rate, 4 settings, 5 about; the entry is told by its string id, so a missing header
 * does not shift them. The header itself does nothing here.
 */
public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;
    public final int mode;

    public DrawerItemClickListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof Integer)) {
            return;
        }
        MainActivity activity = this.activity;
        if (activity.drawerLayout != null && activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            activity.drawerLayout.closeDrawer(GravityCompat.START);
        }
        int textId = (Integer) item;
        if (textId == R.string.menu_smart_route) {
            activity.startActivityWithRequest(108, new Intent(activity, SmartRouteActivity.class));
        } else if (textId == R.string.menu_share) {
            activity.showShareDialog();
        } else if (textId == R.string.menu_rate) {
            activity.openStoreListing();
        } else if (textId == R.string.menu_setting) {
            activity.startActivityWithRequest(105, new Intent(activity, SettingsActivity.class));
        } else if (textId == R.string.menu_about) {
            activity.startActivityWithRequest(104, new Intent(activity, AboutActivity.class));
        }
    }
}
