/*
 * Each test starts a Device, launches the app and waits until MainActivity holds two locations and
 * has its vpnService. It then drives the app with clicks, Robolectric menu clicks and back
 * presses. Between steps, device.run advances the app for a fixed time. The checks read which
 * activity is on top, the shown texts, the latest toast or dialog, and the intents the app sent
 * out. Which location was connected is judged from the acquire requests the local ApiServer
 * recorded, not from the UI.
 */
package com.lantelor.supervpnpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Set;

import androidx.core.view.GravityCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.lantelor.supervpnpayment.activity.LocationActivity;
import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.logic.VpnStateService;

import unnamed.FlagDrawableUtils;
import unnamed.stub.ApiServer;

/** Choosing the location; the options menu and the back press. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    Device device;
    MainActivity main;

    @Before
    public void start() throws Exception {
        device = new Device();
        device.launch();
        // Two locations (us and de by default) and a bound vpnService are both needed before a
        // test clicks connect or opens the list.
        assertTrue(device.runUntil(() -> device.top() instanceof MainActivity
                && ((MainActivity) device.top()).locationList.size() == 2
                && ((MainActivity) device.top()).vpnService != null, 8000));
        main = (MainActivity) device.top();
    }

    @After
    public void stop() {
        device.stop();
    }

    /**
     * Flags are compared by the solid fill color of their GradientDrawable; any other drawable
     * type throws ClassCastException.
     */
    static int color(Object drawable) {
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    boolean acquired(String location) {
        synchronized (device.server.requests) {
            for (ApiServer.Request request : device.server.requests) {
                // optString gives an empty string for a request with no location parameter, so
                // such requests simply do not match.
                if (request.path.equals("/api/acquire.json") && location.equals(request.params.optString("location"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The row opens the server's list; the second pick shows on the main screen and is the one connected to. */
    @Test
    public void pickSecondLocationThenConnect() {
        assertEquals("United States", device.text(R.id.textCountry));
        device.click(R.id.selectLocation);
        // Gives the click time to start LocationActivity before the top activity is checked.
        device.run(200);
        assertTrue(device.top() instanceof LocationActivity);
        ListView list = device.top().findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        TextView secondName = list.getChildAt(1).findViewById(R.id.location_row_name);
        assertEquals("Germany", secondName.getText().toString());
        // Clicks row 1 (Germany) as position 1, id 1, which should close the list and return to
        // the main screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        device.run(300);
        assertTrue(device.top() == main);
        assertEquals("Germany", device.text(R.id.textCountry));
        // The flag image carries the de flag's color, not the us one; the second check also proves
        // the two colors differ, without which the first would prove nothing.
        assertEquals(color(FlagDrawableUtils.getFlag("de")), color(main.flagImage.getDrawable()));
        assertFalse(color(FlagDrawableUtils.getFlag("us")) == color(main.flagImage.getDrawable()));

        // the pick is kept: reopened, the list marks it
        device.click(R.id.selectLocation);
        device.run(200);
        list = device.top().findViewById(android.R.id.list);
        // The kept pick shows as the checked radio button in row 1 only.
        assertTrue(((android.widget.RadioButton) list.getChildAt(1).findViewById(R.id.location_row_selected)).isChecked());
        assertFalse(((android.widget.RadioButton) list.getChildAt(0).findViewById(R.id.location_row_selected)).isChecked());
        device.top().onBackPressed();
        device.run(200);
        assertTrue(device.top() == main);
        assertEquals("Germany", device.text(R.id.textCountry));

        device.click(R.id.btnConnectCommon);
        // Polls the recorded requests until one asks for de; no request for us may appear at any
        // point in the test.
        assertTrue(device.runUntil(() -> acquired("de"), 8000));
        assertFalse(acquired("us"));
    }

    /** While connected, neither the row nor the menu's flag item opens the list. */
    @Test
    public void connectedRowShowsDisconnectFirst() {
        device.click(R.id.btnConnectCommon);
        // Waits for the status text to read connected, which needs the whole connect path, hence
        // the 10 second limit.
        assertTrue(device.runUntil(() -> main.getString(R.string.vpn_connected).equals(device.text(R.id.textStatus)), 10000));
        // Cleared so the toast checked next can only come from this click.
        ShadowToast.reset();
        device.click(R.id.selectLocation);
        device.run(200);
        assertTrue(device.top() == main);
        assertEquals(main.getString(R.string.disconnect_first), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Clicks the flag menu item directly through the shadow, without opening the menu.
        shadowOf(main).clickMenuItem(R.id.menu_flag);
        device.run(200);
        assertTrue(device.top() == main);
        assertEquals(main.getString(R.string.disconnect_first), ShadowToast.getTextOfLatestToast());
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as each frame would. */
    boolean drawerSlidUntil(boolean open) {
        return device.runUntil(() -> {
            // Each poll calls computeScroll to move the drawer's slide one step, so the open state
            // can settle inside the loop.
            main.drawerLayout.computeScroll();
            return main.drawerLayout.isDrawerOpen(GravityCompat.START) == open;
        }, 2000);
    }

    /** The action bar back after the splash, the menu's VIP, rate and flag items, and back closing the drawer that the home button opened before the screen. */
    @Test
    public void optionsMenuAndBack() throws Exception {
        // Menu items are clicked only once the splash is gone and the action bar is showing.
        assertTrue(device.runUntil(() -> main.splashLayout.getVisibility() == android.view.View.GONE && main.getSupportActionBar().isShowing(), 5000));
        shadowOf(main).clickMenuItem(R.id.menu_vip);
        AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shown must be the one MainActivity keeps in vipDialog, and it must hold the
        // subscribe button.
        assertTrue(vip == main.vipDialog && vip.isShowing());
        assertNotNull(vip.findViewById(R.id.btnSubscribe));
        vip.dismiss();

        shadowOf(main).clickMenuItem(R.id.menu_rate);
        device.run(100);
        // The last intent sent out of the app must open the store page for its own package.
        Intent store = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + main.getPackageName()));

        shadowOf(main).clickMenuItem(R.id.menu_flag);
        device.run(200);
        assertTrue(device.top() instanceof LocationActivity);
        device.top().onBackPressed();
        device.run(200);
        assertTrue(device.top() == main);

        // The home item opens the drawer; the first back only closes it, and the second finishes
        // the activity.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(drawerSlidUntil(true));
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(drawerSlidUntil(false));
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
        // the state service runs on, and no longer holds the closed screen's listener
        device.run(100);
        // Reads the private listeners set of the running VpnStateService by reflection; if that
        // field is renamed, getDeclaredField throws NoSuchFieldException.
        Field listeners = VpnStateService.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((Set<?>) listeners.get(device.serviceFor(VpnStateService.class))).contains(main.vpnStateListener));
    }
}
