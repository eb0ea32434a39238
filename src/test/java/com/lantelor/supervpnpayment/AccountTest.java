/*
 * Drives the app on a simulated Device against its test API server. start() registers the ID token
 * "tok-a" for one account, launches the app and waits for MainActivity; tests then tap views,
 * answer the sign-in hub through signInResult, and check what reached the server with sent().
 * Purchases are scripted through the static BillingClient.purchaseHandler, which tearDown clears
 * so a handler from one test never reaches the next.
 */
package com.lantelor.supervpnpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.lantelor.supervpnpayment.activity.MainActivity;
import com.lantelor.supervpnpayment.activity.ProductActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.stub.ApiServer;

/**
 * Google sign-in and sign-out from the drawer header, buying VIP (product screen and
 * VIP dialog) with the server's verification, recovering a purchase, the VIP label and countdown.
 * The sign-in hub is another app: its account result is handed in as the device would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {
    Device device;
    /**
     * Set by start() or by the test itself; tap, text and signInResult all work on this screen.
     */
    MainActivity main;

    @After
    public void tearDown() {
        // The handler is static, so it would outlive the test without this reset.
        BillingClient.purchaseHandler = null;
        device.stop();
    }

    /**
     * Only an ID token listed in idTokens is accepted by the server, so "tok-a" signs in and any
     * other token is refused. Waits up to 5000 ms for MainActivity, then 1000 ms more for its
     * start-up work.
     */
    MainActivity start() throws Exception {
        device = new Device();
        device.server.idTokens.put("tok-a", "a@example.com");
        device.launch();
        assertTrue(device.runUntil(() -> device.top() instanceof MainActivity, 5000));
        device.run(1000);
        main = (MainActivity) device.top();
        return main;
    }

    /** Taps a view of the main screen or its drawer header. */
    void tap(int id) {
        View view = main.findViewById(id);
        // The sign-in button is a ViewGroup; the click goes to its first child rather than to the
        // group.
        if (id == R.id.signInBtn) view = ((ViewGroup) view).getChildAt(0);
        view.performClick();
        device.run(300);
    }

    /** The sign-in hub (outside the app) ends with resultCode and data. */
    void signInResult(int resultCode, Intent data) {
        // device.outside collects intents that left the app; the last one is the pending sign-in
        // request, and removing it keeps a later signInResult from answering it again.
        assertFalse("sign-in hub opened", device.outside.isEmpty());
        // Delivers the result to MainActivity as if the hub had finished; resultCode -1 is
        // Activity.RESULT_OK and 0 is RESULT_CANCELED.
        shadowOf(main).receiveResult(device.outside.remove(device.outside.size() - 1), resultCode, data);
        device.run(1000);
    }

    /**
     * Builds the extras a successful sign-in returns: the account under "googleSignInAccount" and
     * a success status. photo may be null, which leaves the account without a photo URI.
     */
    static Intent account(String idToken, String email, String photo) {
        GoogleSignInAccount account = GoogleSignInAccount.zaa("id-" + email, idToken, email, "A", "A", "B",
                photo == null ? null : Uri.parse(photo), 9999999999L, "obf", new HashSet<>());
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    List<ApiServer.Request> sent(String path) {
        List<ApiServer.Request> found = new ArrayList<>();
        // Matching requests are copied out while the list's monitor is held, so the returned list
        // can be read after the lock is released.
        synchronized (device.server.requests) {
            for (ApiServer.Request request : device.server.requests) {
                if (request.path.equals(path)) found.add(request);
            }
        }
        return found;
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** "1d 02:03:04" or "02:03:04" in seconds. */
    static long seconds(String countdown) {
        // For "1d 02:03:04" the split gives ["1d", "02:03:04"], so days is 1 and the result is
        // 86400 + 7200 + 180 + 4 = 93784; with no space days stays 0.
        String[] parts = countdown.split(" ");
        String[] time = parts[parts.length - 1].split(":");
        long days = parts.length > 1 ? Long.parseLong(parts[0].replace("d", "")) : 0;
        return days * 86400 + Long.parseLong(time[0]) * 3600 + Long.parseLong(time[1]) * 60 + Long.parseLong(time[2]);
    }

    /**
     * True only when the login wrapper is visible and the logout wrapper is gone, that is, when no
     * account is signed in.
     */
    boolean signInAreaShown() {
        return main.findViewById(R.id.header_login_wrapper).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.header_logout_wrapper).getVisibility() == View.GONE;
    }

    @Test
    public void headerSignInProductsPurchaseAndSignOut() throws Exception {
        start();
        assertTrue(signInAreaShown());
        // An 8 x 8 PNG in a temp file gives the header a local photo URI to load.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(R.id.signInBtn);
        signInResult(-1, account("tok-a", "a@example.com", Uri.fromFile(photo).toString()));
        // The ID token from the hub's result is what the app sends to the server.
        assertEquals("tok-a", sent("/api/googleSignIn.json").get(0).params.getString("idToken"));
        assertFalse(signInAreaShown());
        assertEquals("a@example.com", text(R.id.headerUsernameTxt));
        assertEquals("Free", text(R.id.headerVipStatusTxt));
        ImageView icon = main.findViewById(R.id.header_icon2);
        // The photo loads after the sign-in, so the test waits up to 3000 ms for the drawable.
        assertTrue("header photo", device.runUntil(() -> icon.getDrawable() != null, 3000));

        // the purchase button opens the products of the server's reply
        tap(R.id.btnPurchase);
        ProductActivity products = (ProductActivity) device.top();
        ListView list = products.findViewById(R.id.product_list);
        // The server's reply holds one product, so the list has one row.
        assertEquals(1, list.getCount());
        assertEquals("VIP 1 month, 30 days of VIP",
                ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // unpaid: the store flow ends without a purchase, nothing reaches the server
        list.performItemClick(list.getChildAt(0), 0, 0);
        device.run(1000);
        assertTrue(device.top() instanceof ProductActivity);
        assertTrue(sent("/api/payment/applyGooglePayment.json").isEmpty());
        // paid: the server verifies the token, the screen closes and the main screen shows VIP
        device.server.validPurchaseTokens.add("ptok-1");
        // Each launched store flow now returns a purchase with token "ptok-1" for the product that
        // was asked for.
        BillingClient.purchaseHandler = (details, accountId) ->
                new Purchase("GPA.1", "ptok-1", Collections.singletonList(details.getProductId()));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(device.runUntil(() -> device.top() == main, 3000));
        // The product screen closed with RESULT_OK.
        assertEquals(-1, shadowOf(products).getResultCode());
        assertEquals("ptok-1", sent("/api/payment/applyGooglePayment.json").get(0).params.getString("token"));
        device.run(1000);
        assertEquals("VIP", text(R.id.vipStatusTxt));
        assertEquals("VIP", text(R.id.headerVipStatusTxt));

        // sign-out: the header shows the sign-in area, the device's own account is used again
        tap(R.id.signOutTxt);
        device.run(1000);
        assertTrue(signInAreaShown());
        // loginType 1 marks a Google sign-in; 0 after sign-out shows the account was dropped.
        assertEquals(0, AppConfig.getInstance(main).user.loginType);
        assertEquals("Free", text(R.id.vipStatusTxt));
    }

    @Test
    public void failedSignInAndRecover() throws Exception {
        start();
        // the hub reports a failure (cancelled)
        tap(R.id.signInBtn);
        // resultCode 0 with a failed status: the app shows its failure toast and sends nothing.
        signInResult(0, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals(main.getString(R.string.google_sign_in_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(signInAreaShown());
        assertTrue(sent("/api/googleSignIn.json").isEmpty());
        // the server refuses the account's ID token
        ShadowToast.reset();
        tap(R.id.signInBtn);
        // "tok-unknown" is not in idTokens, so the server refuses it after one request.
        signInResult(-1, account("tok-unknown", "x@example.com", null));
        assertEquals(1, sent("/api/googleSignIn.json").size());
        assertEquals(main.getString(R.string.google_sign_in_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(signInAreaShown());
        assertEquals(0, AppConfig.getInstance(main).user.loginType);

        // recover without a sign-in asks for one first, then asks the server
        tap(R.id.headerRecoverTxt);
        // The first recover tap opened the sign-in hub; answering with "tok-a" signs in.
        signInResult(-1, account("tok-a", "a@example.com", null));
        assertEquals("a@example.com", text(R.id.headerUsernameTxt));
        // Now signed in, the tap goes straight to the server, which finds no purchase for the
        // account.
        tap(R.id.headerRecoverTxt);
        device.run(700);
        assertEquals(1, sent("/api/payment/applyRecoverPayment.json").size());
        assertEquals("No purchase to restore", ShadowToast.getTextOfLatestToast());
        assertEquals("Free", text(R.id.vipStatusTxt));
        // bought on another device: recover brings the VIP here
        ApiServer.Account bought = device.server.accounts.get("a@example.com");
        bought.purchaseTokens.add("elsewhere");
        bought.productId = "vip_monthly";
        bought.vipEndTime = System.currentTimeMillis() / 1000 + 86400;
        tap(R.id.headerRecoverTxt);
        device.run(1000);
        assertEquals("VIP", text(R.id.vipStatusTxt));
        assertEquals("VIP", text(R.id.headerVipStatusTxt));
    }

    @Test
    public void vipDialogSubscribeAndCountdown() throws Exception {
        start();
        // not signed in: subscribe signs in first and then goes on with the subscription (113)
        List<String> launched = new ArrayList<>();
        // Records "product account" for each launched flow and returns null, so the flow ends
        // without a purchase.
        BillingClient.purchaseHandler = (details, accountId) -> {
            launched.add(details.getProductId() + " " + accountId);
            return null;
        };
        shadowOf(main).clickMenuItem(R.id.menu_vip);
        main.vipDialog.findViewById(R.id.btnSubscribe).performClick();
        device.run(300);
        // The dialog closes before the sign-in hub opens.
        assertFalse(main.vipDialog.isShowing());
        signInResult(-1, account("tok-a", "a@example.com", null));
        // After the sign-in the store flow was launched once, for vip_monthly, with the signed-in
        // email as its account id.
        assertEquals("[vip_monthly a@example.com]", launched.toString());
        assertTrue(sent("/api/payment/applyGooglePayment.json").isEmpty());
        assertEquals("Free", text(R.id.vipStatusTxt));

        // a purchase the server cannot verify: its message, no VIP
        BillingClient.purchaseHandler = (details, accountId) ->
                new Purchase("GPA.2", "ptok-forged", Collections.singletonList(details.getProductId()));
        shadowOf(main).clickMenuItem(R.id.menu_vip);
        main.vipDialog.findViewById(R.id.btnSubscribe).performClick();
        device.run(1000);
        assertEquals("The purchase could not be verified", ShadowToast.getTextOfLatestToast());
        assertEquals("Free", text(R.id.vipStatusTxt));

        // a verified purchase: VIP, and the paid time counts down once a second
        device.server.validPurchaseTokens.add("ptok-2");
        BillingClient.purchaseHandler = (details, accountId) ->
                new Purchase("GPA.3", "ptok-2", Collections.singletonList(details.getProductId()));
        shadowOf(main).clickMenuItem(R.id.menu_vip);
        main.vipDialog.findViewById(R.id.btnSubscribe).performClick();
        assertTrue(device.runUntil(() -> "VIP".equals(text(R.id.vipStatusTxt)), 3000));
        device.run(300);
        long first = seconds(text(R.id.vipTimerTxt));
        // 30 days are 2592000 s; the lower bound leaves 5 s for the time spent since the purchase.
        assertTrue(text(R.id.vipTimerTxt), first > 30 * 86400 - 5 && first <= 30 * 86400);
        device.run(3000);
        long later = seconds(text(R.id.vipTimerTxt));
        // 3000 ms should take 3 s off the countdown; 2 to 4 allows one tick of slack either way.
        assertTrue(first + " -> " + later, first - later >= 2 && first - later <= 4);
    }

    /** A new device on trial: "VIP trial" with its time counting down, and it stays a free user. */
    @Test
    public void trialShowsItsCountdown() throws Exception {
        device = new Device();
        // The server gives a new device a 3600 s trial, so the first reading must lie between 3591
        // and 3600.
        device.server.trialSeconds = 3600;
        device.launch();
        assertTrue(device.runUntil(() -> device.top() instanceof MainActivity, 5000));
        main = (MainActivity) device.top();
        assertTrue(device.runUntil(() -> "VIP trial".equals(text(R.id.vipStatusTxt)), 3000));
        device.run(300);
        long first = seconds(text(R.id.vipTimerTxt));
        assertTrue(text(R.id.vipTimerTxt), first > 3590 && first <= 3600);
        // A trial counts down like VIP but isVip stays false for it.
        assertFalse(MainActivity.isVip(main.appStorage.user));
    }
}
