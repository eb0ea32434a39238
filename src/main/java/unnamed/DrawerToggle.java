/*
 * Links the drawer's opening and closing to the action-bar button and keeps the main screen it
 * belongs to.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lantelor.supervpnpayment.R;
import com.lantelor.supervpnpayment.activity.MainActivity;

/**
 * The drawer's action-bar toggle, built by MainActivity.initDrawer as (this, this, drawerLayout).
 */
public class DrawerToggle extends ActionBarDrawerToggle {
    public final MainActivity activity;

    public DrawerToggle(Activity host, MainActivity activity, DrawerLayout drawerLayout) {
        // The two string ids are the accessibility descriptions announced when the drawer opens
        // and closes.
        super(host, drawerLayout, R.string.ui_drawer_open, R.string.ui_drawer_close);
        this.activity = activity;
    }
}
