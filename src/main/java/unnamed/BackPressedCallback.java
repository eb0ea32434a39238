package unnamed;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lantelor.supervpnpayment.activity.MainActivity;

/**
 * Back on the main screen: an open drawer is closed first; otherwise the screen is left the usual
 * way, by handing the press on to the dispatcher with this callback switched off.
 */
public class BackPressedCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackPressedCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        DrawerLayout drawerLayout = this.activity.drawerLayout;
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // Switched off so the dispatcher falls back to the activity's own back handling, then on
        // again for the next press in case the activity stays.
        setEnabled(false);
        this.activity.getOnBackPressedDispatcher().onBackPressed();
        setEnabled(true);
    }
}
