/*
 * Exercises MainActivity's drawer entries and its start-up prompts through Device. Each test gets
 * a fresh Device with its own stub server. start() relaunches the main screen with a chosen stored
 * run count, so settings written before a start take effect on that launch. Results are read from
 * several places: the activity stack, the intents Device keeps in outside for other apps, shared
 * preferences, the dialogs MainActivity keeps in fields, and the number of requests the server
 * logged per path. allowedByService calls the VPN service's private configAllowApps with a
 * recording builder, to see which packages it would route.
 */
package com.lantelor.supervpnpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.lantelor.supervpnpayment.activity.AboutActivity;
import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.activity.SettingsActivity;
import com.lantelor.supervpnpayment.activity.SmartRouteActivity;
import com.lantelor.supervpnpayment.logic.CharonVpnService;

import unnamed.stub.ApiServer;

/** The drawer's entries and the prompts that start-up shows. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * An installed app that exists only in the package manager, so the smart-route screen can list
     * it and the ad link can point at it.
     */
    static final String VIDEO_APP = "com.example.video";
    Device device;
    /**
     * Set by start() and finished by the next call to start().
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        device = new Device();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /** Starts the app (registering on the first start) with the run count stored before it. */
    MainActivity start(int previousRuns) {
        // Finishing the old main and running lets Device.step pop and destroy it; otherwise the
        // next launch would stack a second MainActivity above it.
        if (main != null) {
            main.finish();
            device.run(100);
        }
        // A negative count leaves the stored value untouched; for example, start(9) stores 9, and
        // the app then reports this run as 10.
        if (previousRuns >= 0) {
            device.app.getSharedPreferences("app", 0).edit().putInt("KEY_RUN_COUNT_3", previousRuns).commit();
        }
        device.launch();
        // Two locations mean the location request has been answered; the wait is capped at 8000 ms
        // of simulated time.
        assertTrue(device.runUntil(() -> device.top() instanceof MainActivity
                && ((MainActivity) device.top()).locationList.size() == 2, 8000));
        main = (MainActivity) device.top();
        return main;
    }

    int count(String path) {
        int n = 0;
        // Locks the list, as ConnectTest does, because requests are recorded on other threads
        // while the test reads.
        synchronized (device.server.requests) {
            for (ApiServer.Request request : device.server.requests) {
                if (request.path.equals(path)) n++;
            }
        }
        return n;
    }

    Intent lastOutside() {
        // Throws when no intent has gone outside the app yet.
        return device.outside.get(device.outside.size() - 1);
    }

    void drawerEntry(int position) {
        // Positions follow the order the tests use: 1 smart route, 2 share, 3 rate, 4 settings, 5
        // about.
        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, position);
        device.run(200);
    }

    void back() {
        // Finishes the top screen directly; the 300 ms run lets Device hand back its result and
        // resume the screen below.
        device.top().onBackPressed();
        device.run(300);
    }

    /** The apps that configAllowApps lets through a VpnService.Builder of the VPN service. */
    List<String> allowedByService() throws Exception {
        // serviceFor creates the service on first use without calling onStartCommand.
        CharonVpnService service = (CharonVpnService) device.serviceFor(CharonVpnService.class);
        List<String> allowed = new ArrayList<>();
        // Records every allowed package and ignores disallowed ones, so the result shows only what
        // configAllowApps lets through.
        VpnService.Builder builder = service.new Builder() {
            @Override
            public VpnService.Builder addAllowedApplication(String packageName) {
                allowed.add(packageName);
                return this;
            }

            @Override
            public VpnService.Builder addDisallowedApplication(String packageName) {
                return this;
            }
        };
        // The method is private, so it is reached by reflection; an exception inside it arrives
        // wrapped in InvocationTargetException.
        Method method = CharonVpnService.class.getDeclaredMethod("configAllowApps", VpnService.Builder.class);
        method.setAccessible(true);
        method.invoke(service, builder);
        return allowed;
    }

    /** Each drawer entry, and what the main screen does when its screen returns. */
    @Test
    public void drawerEntries() throws Exception {
        ComponentName video = new ComponentName(VIDEO_APP, VIDEO_APP + ".Main");
        // A launcher intent filter makes the fake app count as launchable, not just present.
        shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(video);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(device.app.getPackageManager()).addIntentFilterForActivity(video, launcher);
        // Ad settings go to the server before start so the first launch shows them.
        device.server.settings.put("adTitle", "Try Video");
        device.server.settings.put("adLink", "market://details?id=" + VIDEO_APP);
        start(-1);
        // With smart route off, no package is added as allowed.
        assertEquals(0, allowedByService().size());

        // the header's battery link and the text ad open their pages
        main.findViewById(R.id.headerBatteryTxt).performClick();
        device.run(50);
        assertEquals("http://www.app-host.example/background.html", lastOutside().getDataString());
        assertEquals("Try Video", device.text(R.id.txtAd));
        main.findViewById(R.id.txtAd).performClick();
        device.run(50);
        assertEquals("market://details?id=" + VIDEO_APP, lastOutside().getDataString());

        // 1 smart route: switched on with one app picked, that app alone is let through
        drawerEntry(1);
        SmartRouteActivity smart = (SmartRouteActivity) device.top();
        smart.findViewById(R.id.smart_route_switch).performClick();
        ListView apps = smart.findViewById(R.id.smart_route_app_list);
        // The package's index in the screen's list is also its row position, so it is used for
        // both the child and the position.
        int index = smart.packages.indexOf(VIDEO_APP);
        apps.performItemClick(apps.getChildAt(index), index, index);
        // Clearing earlier toasts makes the next check see only the message shown on return.
        ShadowToast.reset();
        back();
        assertTrue(device.top() == main);
        assertEquals(main.getString(R.string.smart_return_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(allowedByService().contains(VIDEO_APP));

        // 2 share: the prompt's button hands the share text to the share sheet and tells the server
        drawerEntry(2);
        assertTrue(main.shareDialog.isShowing());
        main.shareDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.run(100);
        Intent chooser = lastOutside();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(device.runUntil(() -> count("/api/setShareDone.json") == 1, 3000));
        assertTrue(main.appStorage.prefs.getBoolean("KEY_SHARED_4", false));

        // 3 rate: the store listing of this app
        drawerEntry(3);
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), lastOutside().getDataString());

        // 4 settings: the two switches the VPN service reads; the locations are fetched again on return
        drawerEntry(4);
        SettingsActivity settings = (SettingsActivity) device.top();
        settings.findViewById(R.id.settings_tcp_switch).performClick();
        settings.findViewById(R.id.settings_proxy_gms_switch).performClick();
        assertTrue(main.appStorage.prefs.getBoolean("KEY_TCP_MODE_ENABLE", false));
        assertTrue(main.appStorage.prefs.getBoolean("KEY_PROXY_GMS_ENABLE", false));
        // The count is taken before returning so the check below expects exactly one new fetch.
        int fetches = count("/api/location.json");
        back();
        assertTrue(device.top() == main);
        assertTrue(device.runUntil(() -> count("/api/location.json") == fetches + 1, 3000));

        // 5 about: name and version
        drawerEntry(5);
        assertTrue(device.top() instanceof AboutActivity);
        String version = ((TextView) device.top().findViewById(R.id.about_version)).getText().toString();
        // The version string is passed as the failure message.
        assertTrue(version, version.contains(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName));
        back();
        assertTrue(device.top() == main);
    }

    /**
     * Depth-first search that returns the first CheckBox found, or null.
     */
    static CheckBox checkBox(View view) {
        if (view instanceof CheckBox) return (CheckBox) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = checkBox(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The runs that show the battery dialog, the notification request, the share and smart-route prompts. */
    @Test
    public void startUpPrompts() {
        // On the first start, with no stored count, the battery dialog shows, cannot be cancelled,
        // and no other prompt appears.
        start(-1);
        AlertDialog battery = main.batteryDialog;
        assertTrue(battery.isShowing());
        assertFalse(shadowOf(battery).isCancelable());
        assertNull(main.shareDialog);
        assertNull(main.smartRouteDialog);
        // Ticking the box before confirming is what keeps the battery dialog away on the run-10
        // start below.
        checkBox(battery.getWindow().getDecorView()).performClick();
        battery.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.run(100);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, lastOutside().getAction());
        assertEquals("package:" + main.getPackageName(), lastOutside().getDataString());

        // run 10: the notification permission is asked for; the check box keeps the battery dialog away
        start(9);
        assertEquals(10, main.runCount);
        assertNull(main.batteryDialog);
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(main.shareDialog);

        // run 15: the share prompt
        start(14);
        // A stored count of 14 makes this run 15, which brings the share prompt.
        assertTrue(main.shareDialog.isShowing());
        assertNull(main.smartRouteDialog);
        main.shareDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        device.run(50);
        assertFalse(main.shareDialog.isShowing());

        // run 30, once shared: the smart-route prompt, whose button opens the smart-route screen
        main.appStorage.prefs.edit().putBoolean("KEY_SHARED_4", true).commit();
        start(29);
        assertNull(main.shareDialog);
        assertTrue(main.smartRouteDialog.isShowing());
        main.smartRouteDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.run(200);
        assertTrue(device.top() instanceof SmartRouteActivity);
        // Switching smart route on here is what suppresses the prompt on the run-45 start.
        device.top().findViewById(R.id.smart_route_switch).performClick();
        back();

        // run 45 with smart route on: no prompt
        start(44);
        assertNull(main.shareDialog);
        assertNull(main.smartRouteDialog);
    }

    /** A newer version from the server brings the upgrade dialog; a forced one cannot be cancelled. */
    @Test
    public void upgradeDialog() {
        // Already ignoring battery optimizations, so no battery dialog appears and the upgrade
        // dialog is the only prompt.
        shadowOf((PowerManager) device.app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(device.app.getPackageName(), true);
        // The server announces a version the test treats as newer than the installed one.
        device.server.versionCode = 1000;
        device.server.versionName = "9.9";
        start(-1);
        assertNull(main.batteryDialog);
        assertTrue(device.runUntil(() -> main.upgradeDialog != null, 2000));
        AlertDialog upgrade = main.upgradeDialog;
        assertTrue(upgrade.isShowing());
        // The title ends with the server's version name.
        assertTrue(shadowOf(upgrade).getTitle().toString().endsWith(" 9.9"));
        assertTrue(shadowOf(upgrade).isCancelable());
        upgrade.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        device.run(50);
        assertFalse(upgrade.isShowing());
        assertFalse(main.isFinishing());
        // the about screen offers it too
        drawerEntry(5);
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.about_upgrade).getVisibility());
        back();

        device.server.forceUpdate = true;
        // Removing the stored version info makes the next start read the server's answer again,
        // this time forced.
        main.appStorage.prefs.edit().remove("KEY_VERSION_INFO").commit();
        start(-1);
        assertTrue(device.runUntil(() -> main.upgradeDialog != null, 2000));
        upgrade = main.upgradeDialog;
        assertFalse(shadowOf(upgrade).isCancelable());
        // Back on a dialog that cannot be cancelled leaves it showing.
        upgrade.onBackPressed();
        assertTrue(upgrade.isShowing());
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.run(100);
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), lastOutside().getDataString());
        // Confirming a forced upgrade opens the store listing and also finishes the main screen.
        assertTrue(main.isFinishing());
    }
}
