/*
 * Starts the app on a fresh Device for each test and checks which ads load and show, by reading
 * the server's requests, the app's log buffer and the dialogs Robolectric recorded. setUp clears
 * AppLogger.buffer so logged() only sees lines from the current test; adsOn sets the server flags
 * the app reads for its ads; connectRequested tells when a connect has gone through.
 * reloadInterstitial resets FullAdState by hand so a test can pick the ad units of the next load.
 */
package com.lantelor.supervpnpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.lantelor.supervpnpayment.activity.ExApplication;
import com.lantelor.supervpnpayment.activity.MainActivity;

import unnamed.AppLogger;
import unnamed.FullAdState;
import unnamed.UserInfo;
import unnamed.stub.ApiServer;

/**
 * The app-open ad, the interstitial before a connect and the banner, each only
 * when the server turns it on (connectAd, splashAd, bannerAd2) and never for a VIP user; the
 * consent request at start.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        synchronized (AppLogger.buffer) {
            // Cleared under the same lock that logged() takes.
            AppLogger.buffer.entries.clear();
        }
    }

    @After
    public void tearDown() {
        device.stop();
    }

    private void adsOn() {
        device.server.settings.put("connectAd", true);
        device.server.settings.put("splashAd", true);
        device.server.settings.put("bannerAd2", true);
    }

    private MainActivity launchMain() {
        device.launch();
        assertTrue(device.runUntil(() -> device.top() instanceof MainActivity, 5000));
        return (MainActivity) device.top();
    }

    private MainActivity launchMainPastSplash() {
        MainActivity main = launchMain();
        // Waits up to 5000 ms for the splash to end, then 300 ms for the screen to settle.
        assertTrue(device.runUntil(() -> main.splashLayout.getVisibility() == View.GONE, 5000));
        device.run(300);
        return main;
    }

    /** Full-screen ads shown so far: the ad SDK stand-in shows them as plain Dialogs, the app's prompts are AlertDialogs. */
    private static int adsShown() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The exact class is compared because an AlertDialog is also a Dialog and instanceof
            // would count the app's prompts as ads.
            if (dialog.getClass() == Dialog.class) count++;
        }
        return count;
    }

    private static boolean logged(String text) {
        synchronized (AppLogger.buffer) {
            return AppLogger.buffer.entries.stream().anyMatch(line -> line.contains(text));
        }
    }

    /** The connect reached the server (the service asks for gateways). */
    private boolean connectRequested() {
        synchronized (device.server.requests) {
            // Only a connect that got past any ad wait asks the server for gateways, so this path
            // marks when the connect went out.
            return device.server.requests.stream().anyMatch(r -> r.path.equals("/api/acquire.json"));
        }
    }

    private static long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /** The interstitial from the start has been used; a new load starts with these ad units. */
    private static void reloadInterstitial(MainActivity main, String unit1, String unit2, String unit3) {
        FullAdState ad = main.fullAd;
        ad.adUnitId1 = unit1;
        ad.adUnitId2 = unit2;
        ad.adUnitId3 = unit3;
        // Clearing loaded and the three interstitials makes loadFullAd start a new load instead of
        // keeping the old ad.
        ad.loaded = false;
        ad.interstitial1 = ad.interstitial2 = ad.interstitial3 = null;
        main.loadFullAd();
    }

    @Test
    public void freeUserGetsAppOpenAdBannerAndOneInterstitialOnConnect() {
        adsOn();
        // A 1000 ms gap between full-screen ads lets the 1000 ms stop below count as past the gap.
        device.server.settings.put("fullGapTime", 1000L);
        MainActivity main = launchMain();
        device.run(500);
        // the app-open ad loaded at start is shown, which ends the splash
        assertEquals(1, adsShown());
        // lastSplashAdTime is set only when endSplash shows the app-open ad.
        assertTrue(main.lastSplashAdTime > 0);
        assertEquals(View.GONE, main.splashLayout.getVisibility());
        assertEquals(View.VISIBLE, main.drawerLayout.getVisibility());
        // the banner sits in ad_wrapper
        assertEquals(1, main.adWrapper.getChildCount());
        assertEquals("Ad", ((TextView) main.adWrapper.getChildAt(0)).getText().toString());
        assertNotNull(main.fullAd.interstitial1);
        assertTrue(logged("consent info updated"));
        assertFalse(logged("consent info update failed"));

        // the interstitial is ready, so the connect goes at once and shows it, once
        device.click(R.id.btnConnectCommon);
        assertTrue(device.runUntil(this::connectRequested, 2000));
        device.run(2000);
        assertEquals(2, adsShown());
        assertTrue(main.fullAd.shown);
        // Showing the interstitial clears loaded, so the next connect needs a new load.
        assertFalse(main.fullAd.loaded);

        // back after the full-ad gap: the interstitial loads again; the app-open ad waits five minutes
        ActivityController<? extends Activity> screen = device.stack.get(device.stack.size() - 1);
        screen.pause().stop();
        device.run(1000);
        screen.restart();
        screen.resume();
        device.run(300);
        // The interstitial loaded again on return, while the count of ads shown stays at two.
        assertTrue(main.fullAd.loaded);
        assertEquals(View.GONE, main.splashLayout.getVisibility());
        assertEquals(2, adsShown());
    }

    @Test
    public void interstitialTriesUnitsInTurnAndConnectWaitsForTheLoad() {
        device.server.settings.put("connectAd", true);
        MainActivity main = launchMain();
        device.run(300);

        reloadInterstitial(main, "", "unit-2", "unit-3");
        device.run(200);
        // The load ends with interstitial2 set and interstitial1 still null, so the units are
        // tried in turn.
        assertNull(main.fullAd.interstitial1);
        assertNotNull(main.fullAd.interstitial2);
        assertTrue(main.fullAd.loaded);

        reloadInterstitial(main, "", "", "");
        device.run(200);
        // With no unit giving an ad the load ends failed and no longer loading.
        assertTrue(main.fullAd.failed);
        assertFalse(main.fullAd.loading);
        assertFalse(main.fullAd.loaded);

        // tapped while the load is out: the connect waits for it, then shows the unit-3 ad once
        reloadInterstitial(main, "", "", "unit-3");
        device.click(R.id.btnConnectCommon);
        // Right after the tap the connect is held while the load is out.
        assertFalse(connectRequested());
        assertTrue(device.runUntil(this::connectRequested, 2000));
        device.run(1500);
        assertEquals(1, adsShown());
        assertTrue(main.fullAd.shown);
        assertNotNull(main.fullAd.interstitial3);
    }

    @Test
    public void connectWaitsAtMostTheCheckingTimeForAnInterstitial() {
        device.server.settings.put("connectAd", true);
        // checkingTime caps the wait for an interstitial at 1500 ms.
        device.server.settings.put("checkingTime", 1500);
        MainActivity main = launchMain();
        device.run(300);
        // a load that has not answered
        FullAdState ad = main.fullAd;
        // Fakes a load that is out but has not answered: not idle, loading, nothing loaded.
        ad.idle = false;
        ad.loading = true;
        ad.loaded = false;
        ad.interstitial1 = null;

        long tap = now();
        device.click(R.id.btnConnectCommon);
        // At 1000 ms after the tap the connect is still held back.
        device.runUntil(() -> now() - tap >= 1000, 1500);
        assertFalse(connectRequested());
        assertTrue(device.runUntil(this::connectRequested, 2000));
        // The connect went out no sooner than 1500 ms after the tap.
        assertTrue(now() - tap >= 1500);
        device.run(500);
        // The wait ended without an ad, so none is shown.
        assertEquals(0, adsShown());
    }

    @Test
    public void bannerIsSharedByTheScreensAndReloadedAfterTwoShows() {
        device.server.settings.put("bannerAd2", true);
        // A 500 ms splash keeps each launch short.
        device.server.settings.put("splashTime", 500);
        MainActivity first = launchMainPastSplash();
        View banner = first.adWrapper.getChildAt(0);
        assertNotNull(banner);
        first.finish();
        device.run(100);
        // Finishing the screen takes the banner out of its wrapper, so the next screen can attach
        // the same view.
        assertEquals(0, first.adWrapper.getChildCount());

        MainActivity second = launchMainPastSplash();
        // The second screen shows the same banner view as the first.
        assertSame(banner, second.adWrapper.getChildAt(0));
        second.finish();
        device.run(100);

        MainActivity third = launchMainPastSplash();
        assertEquals(1, third.adWrapper.getChildCount());
        // After its second screen the banner is replaced by a new view.
        assertNotSame(banner, third.adWrapper.getChildAt(0));
    }

    @Test
    public void nothingLoadsWithTheFlagsOff() {
        device.server.settings.put("splashTime", 1500);
        MainActivity main = launchMain();
        // without an ad the splash stays for its delay
        long start = main.splashStartTime;
        // About 1000 ms after the start, with no ad, the splash is still up.
        device.runUntil(() -> now() - start >= 1000, 1500);
        assertEquals(View.VISIBLE, main.splashLayout.getVisibility());
        assertTrue(device.runUntil(() -> main.splashLayout.getVisibility() == View.GONE, 1500));
        // The splash ended no sooner than its 1500 ms delay.
        assertTrue(now() - start >= 1500);
        assertEquals(View.VISIBLE, main.drawerLayout.getVisibility());
        // (the connect clears the app's log)
        assertFalse(logged("start to load"));

        device.click(R.id.btnConnectCommon);
        assertTrue(device.runUntil(this::connectRequested, 1000));
        device.run(500);
        assertEquals(0, main.adWrapper.getChildCount());
        // With bannerAd2 off no shared banner state is created.
        assertNull(ExApplication.bannerAdState);
        assertEquals(0, adsShown());
    }

    @Test
    public void nothingLoadsForVipUser() {
        MainActivity main = launchMain();
        device.run(300);
        // the server holds a verified purchase for the Google account the device signs in with
        ApiServer.Account account = new ApiServer.Account();
        account.email = "vip@example.com";
        account.signInPassword = "sign-in-pw";
        account.vipEndTime = System.currentTimeMillis() / 1000 + 86400;
        account.productId = "vip_monthly";
        account.orderId = "GPA.0001";
        account.purchaseTokens.add("token-1");
        device.server.validPurchaseTokens.add("token-1");
        device.server.accounts.put(account.email, account);
        UserInfo user = main.appStorage.user;
        // loginType 1 with the account's sign-in name and password makes the app sign in as that
        // account when it fetches again.
        user.loginType = 1;
        user.signInUsername = account.email;
        user.signInPassword = account.signInPassword;
        main.appStorage.saveUserInfo(user);
        // The ad flags go on only after the launch, and fetchLocations(false) then reads them
        // along with the VIP account.
        adsOn();
        main.fetchLocations(false);
        assertTrue(device.runUntil(() -> MainActivity.isVip(main.appStorage.user), 3000));
        assertTrue(main.appStorage.prefs.getBoolean("KEY_SPLASH_AD", false));
        // For a VIP user the banner area is hidden.
        assertEquals(View.GONE, main.adWrapper.getVisibility());

        // the app opened again, the flags on: no ad loads and the connect does not wait
        main.finish();
        device.run(100);
        MainActivity again = launchMain();
        // With no app-open ad the splash still ends, within 4000 ms.
        assertTrue(device.runUntil(() -> again.splashLayout.getVisibility() == View.GONE, 4000));
        assertFalse(logged("start to load"));
        device.click(R.id.btnConnectCommon);
        // The connect does not wait for an interstitial and reaches the server within 1000 ms.
        assertTrue(device.runUntil(this::connectRequested, 1000));
        device.run(500);
        assertNull(ExApplication.bannerAdState);
        assertEquals(0, again.adWrapper.getChildCount());
        assertEquals(0, adsShown());
    }
}
