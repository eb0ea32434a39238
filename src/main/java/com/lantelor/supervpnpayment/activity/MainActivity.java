/*
 * Drives the VPN app's main screen. onCreate loads the stored user or hands off to
 * AutoRegisterActivity, then sets up splash, full-screen and banner ad state, the drawer, Google
 * sign-in and the cached location list, and fetches fresh locations from the server. VPN state
 * arrives from the bound VpnStateService through vpnStateListener, and updateConnectionState
 * redraws the status text and rewires the connect button for each state. A connect runs through
 * prepareVpn: system VPN consent first, then, for non-VIP users, an optional wait for the
 * full-screen ad in checkAdThenConnect before ConnectRunnable is posted. Results of launched
 * screens and sign-in return through onActivityResult, keyed by request code, and isVip decides
 * whether ad loading and display go ahead.
 */
package com.lantelor.supervpnpayment.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.Util;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantelor.supervpnpayment.R;
import com.lantelor.supervpnpayment.activity.ui.BtnConnectSuper;
import com.lantelor.supervpnpayment.logic.CharonVpnService;
import com.lantelor.supervpnpayment.logic.VpnStateService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;

import unnamed.LayoutReadyListener;
import unnamed.BatterySaveCheckListener;
import unnamed.BillingManager;
import unnamed.VersionInfo;
import unnamed.DialogDismissListener;
import unnamed.AdLoadRequest;
import unnamed.StringUtils;
import unnamed.SmartRouteClickListener;
import unnamed.BillingQueryCallback;
import unnamed.DrawerToggle;
import unnamed.AdRequestParams;
import unnamed.DrawerItemClickListener;
import unnamed.RequestOptions;
import unnamed.GoogleSignInCallback;
import unnamed.VpnStateListener;
import unnamed.ConnectRunnable;
import unnamed.ErrorStateRunnable;
import unnamed.ShareDialogClickListener;
import unnamed.GlideRequestBuilder;
import unnamed.BypassAppList;
import unnamed.BackPressedCallback;
import unnamed.SelectLocationClickListener;
import unnamed.PurchaseCallback;
import unnamed.AppLogger;
import unnamed.PrefsUtils;
import unnamed.MenuAdapter;
import unnamed.ConsentErrorCallback;
import unnamed.BaseActivity;
import unnamed.ApiRequest;
import unnamed.GlideExceptionUtils;
import unnamed.AppInfoUtils;
import unnamed.AppConfig;
import unnamed.SplashAdCallback;
import unnamed.PermissionUtils;
import unnamed.SplashAdState;
import unnamed.UserInfo;
import unnamed.BillingConnectionCallback;
import unnamed.AdManager;
import unnamed.ButtonClickListener;
import unnamed.GlideRequestManager;
import unnamed.ApiClient;
import unnamed.AdLoader;
import unnamed.ResultListener;
import unnamed.BannerAdState;
import unnamed.AdClickListener;
import unnamed.TaskRunnable;
import unnamed.FullAdCallback;
import unnamed.FlagDrawableUtils;
import unnamed.LocationInfo;
import unnamed.VpnServiceConnection;
import unnamed.FullAdState;
import unnamed.DateFormatUtils;
import unnamed.ApiResponseListener;

public class MainActivity extends BaseActivity {

    public static final int MAX_SPLASH_TIME = 0;
    /**
     * Kept as a synchronized list and changed in place by updateLocationList, so holders of this
     * reference always see the current entries. getDefaultLocation searches it with a LocationInfo
     * that carries only an id, so lookups depend on LocationInfo equality.
     */
    public final List locationList = Collections.synchronizedList(new ArrayList());
    /**
     * Set by prepareVpn from getDefaultLocation. It is null when the location list is empty, and
     * prepareVpn then stops with a toast.
     */
    public String selectedLocation;
    /**
     * Set to true as the last step of onDestroy. showLoading reads it so that no progress dialog
     * is opened on a destroyed window.
     */
    public boolean destroyed;
    public SplashAdState splashAd;
    public FullAdState fullAd;
    public boolean pendingFlag = false;
    
    public TextView adTitleText;
    public TextView vipStatusText;
    public TextView vipTimerText;
    /**
     * Splash duration in milliseconds. vipType 0 users get KEY_SPLASH_TIME, with 3500 when that is
     * zero or negative; every other vipType gets 1500. onCreate and updateVipStatus both apply
     * this rule.
     */
    public int splashDelay = 0;
    /**
     * True from onCreate until the end of the first onStart, so the ad reloading in onStart is
     * skipped for the start that directly follows creation.
     */
    public boolean firstStart = false;
    public View connectWrapper;
    /**
     * Stays -1 until onCreate stores the incremented KEY_RUN_COUNT_3 value. The
     * notification-permission and share prompts are timed from this count.
     */
    public int runCount = -1;
    public MenuAdapter menuAdapter;
    public DrawerLayout drawerLayout;
    public View splashLayout;
    public AdManager bannerAd;
    public LinearLayout loadingWrapper;
    public ViewGroup adWrapper;
    public LinearLayout retryWrapper;
    public GoogleSignInClient signInClient;
    public View headerLoginWrapper;
    public View logoutWrapper;
    public TextView headerUsernameText;
    public TextView headerVipStatusText;
    public TextView headerVipTimeText;
    public DrawerToggle drawerToggle;
    public LinearLayout mainWrapper;
    public FirebaseAnalytics analytics;
    /**
     * Hands the bound VpnStateService to this activity. onDestroy unbinds it through the
     * application context, the same context that startVpnService binds with.
     */
    public final VpnServiceConnection serviceConnection = new VpnServiceConnection(this);
    public final VpnStateListener vpnStateListener = new VpnStateListener(this);
    /**
     * Created with no looper argument, so it uses the looper of the thread that constructs the
     * activity. Every delayed UI step here, such as the splash hide, the VIP timer and the connect
     * retries, is posted through it.
     */
    public final Handler handler = new Handler();
    public final BillingConnectionCallback billingCallback = new BillingConnectionCallback(this);
    /**
     * Stays null until the service connection delivers the service. onStart, onDestroy,
     * onOptionsItemSelected and the error branches check for null first, but updateConnectionState
     * reads it directly.
     */
    public VpnStateService vpnService;
    public ImageView flagImage;
    public TextView countryText;
    public TextView statusText;
    public BtnConnectSuper connectButton;
    public ListView drawerList;
    public LinearLayout selectLocationLayout;
    public ImageView headerIcon;
    public TextView recoverText;
    public TextView batteryText;
    public AlertDialog shareDialog;
    public AlertDialog upgradeDialog;
    public AlertDialog smartRouteDialog;
    public AlertDialog vipDialog;
    public AlertDialog extraDialog;
    public TextView noticeText;
    public View noticeWrapper;
    public BillingManager billingManager;
    public AlertDialog batteryDialog;
    public ProgressDialog progressDialog;
    /**
     * Time the current splash display began, reset in onCreate and in onStart each time the splash
     * layout is shown again.
     */
    public long splashStartTime = 0L;
    /**
     * One shared instance, so removeCallbacks and reposting act on the same runnable. It is posted
     * 150 ms after each splash start.
     */
    public final TaskRunnable splashHideTask = new TaskRunnable(this, 0);
    public Animation loadingAnimation;
    /**
     * In-memory time of the last full-screen ad display, also written to
     * KEY_LAST_FULL_AD_SHOW_TIME. At 0, the first onStart after creation always finds the gap
     * passed.
     */
    public long lastFullAdShowTime = 0L;
    /**
     * onStart compares it with the current time using a 300000 ms (5 minute) gap before it shows
     * the splash ad again.
     */
    public long lastSplashAdTime = 0L;
    /**
     * Seconds of VIP time left when updateVipStatus last ran, clamped at 0. vipTimerStart holds
     * the epoch second at which it was measured.
     */
    public long vipRemainingSeconds = 0L;
    public long vipTimerStart = 0L;
    /**
     * One shared instance: updateVipStatus removes it before reposting, so the timer never runs
     * twice, and onPause removes it.
     */
    public final TaskRunnable vipTimerTask = new TaskRunnable(this, 2);
    public int colorOn;
    public int colorOff;
    /**
     * Set by startActivityWithRequest for every request code except 103 and cleared at the end of
     * onStart. It keeps the splash ad from showing when the user comes back from one of this app's
     * own screens.
     */
    public boolean returningFromActivity = false;
    /**
     * Start time that waitForFullAd measures its elapsed checking time from.
     */
    public long checkStartTime = 0L;
    /**
     * Set by prepareVpn just before the first checkAdThenConnect call. Each retry measures its
     * elapsed time from this value.
     */
    public long connectAdWaitStart = 0L;
    public AppConfig appStorage;
    /**
     * Set when a connecting or disconnecting state is drawn and cleared when a settled state
     * (idle, connected or error) is drawn.
     */
    public boolean connectingShown = false;
    /**
     * Limits showUpgradeDialog to one display per activity instance.
     */
    public boolean upgradeShown = false;

    /**
     * Signed-in users (loginType 1 with a non-empty sign-in username and password) go straight on:
     * code 112 opens ProductActivity under request code 106, and code 113 queries the subscription
     * product. Any other code does nothing for them. Users who are not signed in are sent to the
     * Google sign-in screen under the same code, and onActivityResult then passes it on to
     * sendGoogleSignIn. If signInClient was never created, nothing happens.
     */
    public static void launchPurchaseOrSignIn(MainActivity activity, int requestCode) {
        boolean isSignedIn = activity.appStorage.user.loginType == 1 &&
                StringUtils.isNotEmpty(activity.appStorage.user.signInUsername) &&
                StringUtils.isNotEmpty(activity.appStorage.user.signInPassword);
        if (isSignedIn) {
            if (requestCode == 112) {
                activity.startActivityWithRequest(106, new Intent(activity, ProductActivity.class));
            } else if (requestCode == 113) {
                BillingManager billingManager = activity.billingManager;
                String subProductId = activity.appStorage.getSubProductId();
                String signInUsername = activity.appStorage.user.signInUsername;
                // getClass() throws NullPointerException here if billingManager is null, before
                // any query is built.
                billingManager.getClass();
                List skus = new ArrayList();
                skus.add(subProductId);
                // Asks for the "subs" product type with a one-element list. The callback receives
                // the product id and the sign-in username for the follow-up purchase step.
                billingManager.queryProductDetails("subs", skus, new BillingQueryCallback(11, billingManager, subProductId, signInUsername));
            }
        } else if (activity.signInClient != null) {
            // The progress dialog opened here stays up until onActivityResult calls
            // dismissProgress when the sign-in screen returns.
            activity.showLoading();
            Intent signInIntent = activity.signInClient.getSignInIntent();
            activity.startActivityWithRequest(requestCode, signInIntent);
        }
    }

    public static void handleLinkClick(MainActivity activity, String url, String linkType) {
        if ("rate".equals(linkType)) {
            activity.openStoreListing();
            return;
        }
        if (!StringUtils.isEmpty(url)) {
            if (url.startsWith("market://details") || url.startsWith("https://play.google.com")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity.getApplicationContext(), R.string.can_not_launch_market, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public static void verifyPurchase(MainActivity activity, Purchase purchase) {
        // The request is sent asynchronously. PurchaseCallback receives the purchase token, so the
        // reply can be matched to this purchase.
        ApiRequest request = purchaseRequest(activity.appStorage, purchase);
        ApiClient.postAsync(request, new PurchaseCallback(7, activity, purchase.getPurchaseToken(), false));
    }

    /** The verify request of verifyPurchase, also sent by ProductActivity. */
    public static ApiRequest purchaseRequest(AppConfig appStorage, Purchase purchase) {
        String purchaseToken = purchase.getPurchaseToken();
        // Only the first product id of the purchase is sent to the server.
        String productId = (String) purchase.getProducts().get(0);
        String orderId = purchase.getOrderId();
        UserInfo user = appStorage.user;
        ApiRequest request = new ApiRequest();
        String apiUrl = appStorage.getApiUrl();
        request.baseUrl = apiUrl;
        request.path = "/api/payment/applyGooglePayment.json";
        request.addParam("username", user.username);
        request.addParam("password", user.password);
        request.addParam("signInUsername", user.signInUsername);
        request.addParam("signInPassword", user.signInPassword);
        request.addParam("token", purchaseToken);
        request.addParam("productId", productId);
        request.addParam("orderId", orderId);
        return request;
    }

    /**
     * The connect area is always shown. Non-VIP users also get the ad wrapper, plus a
     * global-layout listener that runs once the wrapper has been laid out. The VPN service is
     * started and bound only if no service is bound yet.
     */
    public static void showMainLayout(MainActivity activity) {
        activity.connectWrapper.setVisibility(View.VISIBLE);
        boolean showBanner = !isVip(activity.appStorage.user);
        if (showBanner) {
            activity.adWrapper.setVisibility(View.VISIBLE);
            ViewTreeObserver observer = activity.adWrapper.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new LayoutReadyListener(activity));
        }
        if (activity.vpnService == null) {
            activity.startVpnService();
        }
    }

    /**
     * Shows an ad only when one is loaded and not yet shown, and only for a non-VIP user. The show
     * time is recorded in preferences and in lastFullAdShowTime before the display, so onStart's
     * gap check counts from this moment.
     */
    public static void showFullAdIfReady(MainActivity activity) {
        FullAdState fullAd = activity.fullAd;
        boolean adReady = fullAd != null && fullAd.loaded;
        if (adReady && !fullAd.shown && !isVip(activity.appStorage.user)) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            AppConfig storage = activity.appStorage;
            SharedPreferences.Editor editor = storage.prefs.edit();
            editor.putLong("KEY_LAST_FULL_AD_SHOW_TIME", currentTime);
            editor.apply();
            activity.lastFullAdShowTime = Calendar.getInstance().getTimeInMillis();
            MainActivity adActivity = fullAd.activity;
            try {
                if (fullAd.shown) {
                    AppLogger.log("full AD showed, pass");
                } else if (fullAd.interstitial1 != null) {
                    AppLogger.log("full AD 1 to show");
                    fullAd.interstitial1.presenter.show(adActivity);
                    fullAd.shown = true;
                } else if (fullAd.interstitial2 != null) {
                    AppLogger.log("full AD 2 to show");
                    fullAd.interstitial2.presenter.show(adActivity);
                    fullAd.shown = true;
                } else if (fullAd.interstitial3 != null) {
                    AppLogger.log("full AD 3 to show");
                    fullAd.interstitial3.presenter.show(adActivity);
                    fullAd.shown = true;
                }
            } finally {
                fullAd.idle = true;
                fullAd.loading = false;
                fullAd.loaded = false;
                fullAd.failed = false;
            }
            // Logged whenever the outer check passed, whichever slot branch ran.
            activity.analytics.logEvent("ad_show_full_success", null);
        }
        // The finally block above has already cleared loading, so this fail event is logged only
        // when the outer check was skipped while a load is still in progress.
        if (fullAd != null && fullAd.loading) {
            activity.analytics.logEvent("ad_show_full_fail", null);
        }
    }

    /**
     * With KEY_FAKE_MODE set, it starts CharonVpnService with KEY_START_ONLY, shows the connecting
     * state and posts TaskRunnable kind 4 after 2500 ms. The connecting state and the delayed task
     * follow even when the service start fails and shows its toast. Otherwise it does nothing
     * without a stored user and goes through prepareVpn when there is one.
     */
    public static void startVpnConnection(MainActivity activity) {
        boolean isFakeMode = activity.appStorage.prefs.getBoolean("KEY_FAKE_MODE", false);
        if (isFakeMode) {
            try {
                Intent vpnIntent = new Intent(activity, CharonVpnService.class);
                vpnIntent.putExtra("KEY_START_ONLY", true);
                activity.startService(vpnIntent);
            } catch (Exception e) {
                Toast.makeText(activity, R.string.service_start_error, Toast.LENGTH_LONG).show();
            }
            activity.showConnectingState();
            activity.handler.postDelayed(new TaskRunnable(activity, 4), 2500);
        } else if (activity.appStorage.user == null) {
            return;
        } else {
            activity.prepareVpn();
        }
    }

    // Type 1 is always VIP; type 0 counts while paid time remains or before the expire time.
    public static boolean isVip(UserInfo user) {
        // Any vipType other than 0 or 1, including the 2 that updateVipStatus shows as a trial,
        // yields false.
        if (user.vipType == 1) {
            return true;
        }
        if (user.vipType == 0 && user.vipInfo != null) {
            // Example: vipEndTime 1000 and serverTime 1200 give -200, which is clamped to 0, so
            // the answer falls to the expireTime check. vipType 0 with a null vipInfo is never
            // VIP.
            long remaining = user.vipEndTime - user.serverTime;
            if (remaining <= 0L) {
                remaining = 0L;
            }
            if (remaining > 0L) {
                return true;
            }
            return user.serverTime < user.expireTime;
        }
        return false;
    }

    public final void loadSplashAd() {
        SplashAdState splashAd = this.splashAd;
        // Only one splash load runs at a time, and a loaded but unshown ad is kept rather than
        // replaced.
        if (splashAd.loading || splashAd.loaded) {
            return;
        }
        UserInfo user = this.appStorage.user;
        boolean enabled = this.appStorage.prefs.getBoolean("KEY_SPLASH_AD", false);
        // KEY_SPLASH_AD defaults to false, so the splash ad stays off until that preference is
        // set. VIP users never load one.
        if (!enabled || isVip(user)) return;
        AdLoadRequest loadParams = new AdLoadRequest(29);
        // Flags are reset before the asynchronous load. SplashAdCallback updates them when the
        // result arrives.
        splashAd.loading = true;
        splashAd.loaded = false;
        splashAd.showing = false;
        splashAd.shown = false;
        AppLogger.log("Splash AD 1 start to load:" + splashAd.adUnitId);
        String adUnitId = splashAd.adUnitId;
        // getClass() throws NullPointerException if the ad unit id is null, before the request is
        // built.
        adUnitId.getClass();
        LinkedHashSet keywords = new LinkedHashSet();
        LinkedHashMap extras = new LinkedHashMap();
        Bundle generalParams = new Bundle();
        HashSet defaultExtras = new HashSet();
        HashSet neighboringContent = new HashSet();
        LinkedHashMap requestAgent = new LinkedHashMap();
        // The request carries the ad unit id and empty keyword, extra and content collections.
        AdRequestParams requestParams = new AdRequestParams(adUnitId, keywords, null, extras, generalParams, defaultExtras, neighboringContent, requestAgent, null);
        AdLoader.loadAppOpenAd(requestParams, new SplashAdCallback(splashAd, loadParams));
    }

    /**
     * Merges the incoming list into locationList. An incoming entry that equals an existing one
     * has its id, flag, name, server info and status copied onto the existing object, and that
     * object is kept. Entries not in the incoming list are dropped, and the incoming order wins.
     * Example: current [A, B] and incoming [B', C] give [B with B' fields, C].
     */
    public final void updateLocationList(List locations) {
        List newLocationList = new ArrayList();
        Iterator iterator = locations.iterator();
        List existingList;
        while (true) {
            boolean hasNext = iterator.hasNext();
            existingList = this.locationList;
            if (!hasNext) break;
            LocationInfo location = (LocationInfo) iterator.next();
            int index = existingList.indexOf(location);
            LocationInfo existingLocation = null;
            if (index != -1) {
                existingLocation = (LocationInfo) existingList.get(index);
            }
            if (existingLocation != null) {
                existingLocation.id = location.id;
                existingLocation.flag = location.flag;
                existingLocation.name = location.name;
                existingLocation.serverInfo = location.serverInfo;
                existingLocation.serverStatus = location.serverStatus;
                newLocationList.add(existingLocation);
            } else {
                newLocationList.add(location);
            }
        }
        // Cleared and refilled in place rather than replaced, so holders of the synchronized list
        // keep a valid reference.
        existingList.clear();
        existingList.addAll(newLocationList);
        AppConfig storage = this.appStorage;
        // Persisted only when the merged list is non-empty. An empty incoming list empties memory
        // but leaves the stored KEY_LOCATION_LIST as it was.
        if (existingList.size() > 0) {
            SharedPreferences.Editor editor = storage.prefs.edit();
            JSONArray array = new JSONArray();
            for (Object item : existingList) {
                LocationInfo location = (LocationInfo) item;
                // Entries whose toJson returns null are left out of the stored array.
                if (location.toJson() != null) {
                    array.put(location.toJson());
                }
            }
            editor.putString("KEY_LOCATION_LIST", array.toString());
            editor.apply();
        }
    }

    /**
     * Disables the button and removes its click listener, so taps do nothing until
     * updateConnectionState installs a listener for a settled state.
     */
    public final void showConnectingState() {
        statusText.setText(R.string.vpn_connecting);
        statusText.setTextColor(colorOff);
        BtnConnectSuper connectButton = this.connectButton;
        // getClass() throws NullPointerException if the button is missing.
        connectButton.getClass();
        connectButton.backgroundView.setBackgroundResource(R.drawable.super_connect_bg_doing);
        connectButton.button.setEnabled(false);
        connectButton.button.setText(R.string.btn_connecting);
        if (!connectingShown) {
            connectingShown = true;
        }
        this.connectButton.setOnClickListener(null);
    }

    /**
     * Same as showConnectingState except for the texts. The button also stays without a listener
     * until a settled state is drawn.
     */
    public final void showDisconnectingState() {
        statusText.setText(R.string.vpn_disconnecting);
        statusText.setTextColor(colorOff);
        BtnConnectSuper connectButton = this.connectButton;
        connectButton.getClass();
        connectButton.backgroundView.setBackgroundResource(R.drawable.super_connect_bg_doing);
        connectButton.button.setEnabled(false);
        connectButton.button.setText(R.string.btn_disconnecting);
        if (!connectingShown) {
            connectingShown = true;
        }
        this.connectButton.setOnClickListener(null);
    }

    public final void showShareDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.share_to_friend).setMessage(R.string.share_msg);
        // Not cancelable, so only the share or cancel button closes it.
        dialogBuilder.setCancelable(false);
        String shareText = getString(R.string.share_content);
        dialogBuilder.setPositiveButton(R.string.menu_share, new ShareDialogClickListener(this, shareText, 1));
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogDismissListener(3));
        this.shareDialog = dialogBuilder.show();
    }

    /**
     * Closes an open progress dialog first, so at most one is kept. The new dialog is
     * indeterminate and not cancelable, so only dismissProgress or a later showLoading closes it.
     */
    public final void showLoading() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (this.destroyed) return;
        this.progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.loading), true, false);
    }

    /**
     * Does nothing while the dialog is visible. A hidden leftover dialog is dropped before a new
     * one is built from the vip_activity layout.
     */
    public final void showVipDialog() {
        boolean dialogShowing = this.vipDialog != null && this.vipDialog.isShowing();
        if (dialogShowing) return;
        if (this.vipDialog != null) {
            this.vipDialog.dismiss();
            this.vipDialog = null;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.vip_activity, null);
        dialogBuilder.setView(dialogLayout);
        TextView messageText = dialogLayout.findViewById(R.id.checkingContinueMsgTxt);
        String priceFormat = getString(R.string.checking_continue_msg);
        // The price is filled in only when the message contains a "%1" placeholder. KEY_SUB_PRICE
        // is used, or "$2.99" when it is empty or missing. Example: a stored "€3.49" replaces the
        // placeholder.
        if (priceFormat.contains("%1")) {
            String subscriptionPrice = this.appStorage.prefs.getString("KEY_SUB_PRICE", null);
            String price = StringUtils.isEmpty(subscriptionPrice) ? "$2.99" : subscriptionPrice;
            priceFormat = String.format(priceFormat, price);
        }
        messageText.setText(priceFormat);
        Button subscribeButton = dialogLayout.findViewById(R.id.btnSubscribe);
        // ButtonClickListener kind 4 handles the subscribe button.
        subscribeButton.setOnClickListener(new ButtonClickListener(this, 4));
        this.vipDialog = dialogBuilder.show();
        this.vipDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Returns early when the location list is empty. The saved entry is matched by name against
     * KEY_CURRENT_LOCATION_NAME, not by id, and the first match sets the country text and flag.
     * With no match the views keep their current content.
     */
    public final void restoreSelectedLocation() {
        String defaultLocation = getDefaultLocation();
        if (defaultLocation == null) return;
        String savedLocation = this.appStorage.prefs.getString("KEY_CURRENT_LOCATION_NAME", null);
        List locations = this.locationList;
        for (Object item : locations) {
            LocationInfo location = (LocationInfo) item;
            if (location.name.equals(savedLocation)) {
                countryText.setText(location.name);
                Drawable flagDrawable = FlagDrawableUtils.getFlag(location.flag);
                flagImage.setImageDrawable(flagDrawable);
                return;
            }
        }
    }

    /**
     * The text ad shows only when both a title and a link are stored.
     */
    public final void showAdTitle() {
        String adTitle = this.appStorage.prefs.getString("KEY_AD_TITLE", "");
        String adLink = this.appStorage.prefs.getString("KEY_AD_LINK", "");
        boolean hasTitle = StringUtils.isNotEmpty(adTitle);
        boolean hasLink = StringUtils.isNotEmpty(adLink);
        boolean showAd = hasTitle && hasLink;
        if (showAd) {
            adTitleText.setVisibility(View.VISIBLE);
            adTitleText.setText(adTitle);
            AdClickListener clickListener = new AdClickListener(2, this, adLink);
            adTitleText.setOnClickListener(clickListener);
        } else {
            adTitleText.setVisibility(View.GONE);
        }
    }

    /**
     * Every request code except 103 marks returningFromActivity, so the next onStart skips the
     * splash ad for returns from this app's own screens.
     */
    public final void startActivityWithRequest(int requestCode, Intent intent) {
        if (requestCode != 103) {
            this.returningFromActivity = true;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Each call posts a new TaskRunnable kind 1 after 50 ms, so repeated calls queue repeated
     * runs.
     */
    public final void postDelayedUpdate() {
        TaskRunnable updateTask = new TaskRunnable(this, 1);
        this.handler.postDelayed(updateTask, 50);
    }

    /**
     * Needs KEY_BANNER_AD_2 and a non-VIP user. The banner state lives in
     * ExApplication.bannerAdState, so it is shared across activity instances and created at most
     * once, with the application context and a main-looper handler.
     */
    public final void loadBannerAd() {
        UserInfo user = this.appStorage.user;
        boolean enabled = this.appStorage.prefs.getBoolean("KEY_BANNER_AD_2", false);
        if (!enabled) return;
        if (isVip(user)) return;
        if (ExApplication.bannerAdState == null) {
            Context context = getApplicationContext();
            if (context != null) {
                BannerAdState newState = new BannerAdState();
                newState.idle = true;
                newState.loaded = false;
                newState.loadedTime = 0L;
                newState.showCount = 0;
                newState.context = context;
                newState.handler = new Handler(Looper.getMainLooper());
                newState.adUnitId1 = context.getString(R.string.admob_banner_report_1);
                newState.adUnitId2 = context.getString(R.string.admob_banner_report_2);
                newState.adUnitId3 = context.getString(R.string.admob_banner_report_3);
                ExApplication.bannerAdState = newState;
            } else {
                ExApplication.bannerAdState = null;
            }
        }
        BannerAdState bannerState = ExApplication.bannerAdState;
        if (bannerState == null) return;
        // An idle state starts a load. A loaded banner is reloaded once it is older than 1200000
        // ms (20 minutes) or has been shown twice. Example: loaded at t and checked at t + 21
        // minutes gives a reload. A load still in progress is left alone.
        if (bannerState.idle) {
            bannerState.load();
        } else if (bannerState.loaded) {
            long currentTime = System.currentTimeMillis();
            boolean adExpired = currentTime - bannerState.loadedTime > 1200000L;
            boolean adLimitReached = bannerState.showCount >= 2;
            if (adExpired || adLimitReached) {
                bannerState.idle = true;
                bannerState.loaded = false;
                bannerState.load();
            }
        }
    }

    /**
     * Sets splashDelay, refreshes the drawer header, then the status line. vipType 0 shows VIP
     * only while vipEndTime is ahead of serverTime, and the timer is stopped. vipType 2 shows a
     * trial, and any other type shows VIP. For those, the remaining seconds are measured from
     * expireTime.
     */
    public final void updateVipStatus(UserInfo user) {
        if (user.vipType == 0) {
            int splashTime = this.appStorage.prefs.getInt("KEY_SPLASH_TIME", 3500);
            this.splashDelay = splashTime > 0 ? splashTime : 3500;
        } else {
            this.splashDelay = 1500;
        }
        updateUserHeader(user);
        if (user.vipType == 0) {
            long remaining = user.vipEndTime - user.serverTime;
            if (remaining > 0L) {
                this.vipStatusText.setText(R.string.vip_status_vip);
            } else {
                this.vipStatusText.setText(R.string.vip_status_free);
            }
            handler.removeCallbacks(vipTimerTask);
            return;
        }
        if (user.vipType == 2) {
            this.vipStatusText.setText(R.string.vip_status_vip_trial);
            // Epoch milliseconds do not depend on the Calendar's time zone, so dividing by 1000
            // gives current epoch seconds. Example: expireTime 1000 s ahead stores 1000, and a
            // past expireTime stores 0.
            long now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000;
            long remaining = user.expireTime - now;
            long remainingTime = remaining > 0L ? remaining : 0L;
            this.vipRemainingSeconds = remainingTime;
            SimpleDateFormat dateFormat = DateFormatUtils.DATE_FORMAT;
            long currentTime = new Date().getTime() / 1000;
            this.vipTimerStart = currentTime;
        } else {
            this.vipStatusText.setText(R.string.vip_status_vip);
            long now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000;
            long remaining = user.expireTime - now;
            long remainingTime = remaining > 0L ? remaining : 0L;
            this.vipRemainingSeconds = remainingTime;
            SimpleDateFormat dateFormat = DateFormatUtils.DATE_FORMAT;
            long currentTime = new Date().getTime() / 1000;
            this.vipTimerStart = currentTime;
        }
        // The runnable is removed before it is posted, so repeated calls from onResume and
        // fetchLocations leave a single timer.
        handler.removeCallbacks(vipTimerTask);
        handler.post(vipTimerTask);
    }

    /**
     * Does nothing when the header views were never found. Logged-in uses the same rule as
     * launchPurchaseOrSignIn: loginType 1 with a non-empty sign-in username and password.
     * Logged-in users see the logout area, their photo, their email and a VIP or free label.
     * Everyone else sees the login area.
     */
    public final void updateUserHeader(UserInfo user) {
        if (this.headerLoginWrapper == null) return;
        boolean isLoggedIn = user != null && user.loginType == 1 &&
                StringUtils.isNotEmpty(user.signInUsername) &&
                StringUtils.isNotEmpty(user.signInPassword);
        if (isLoggedIn) {
            this.headerLoginWrapper.setVisibility(View.GONE);
            this.logoutWrapper.setVisibility(View.VISIBLE);
            String photoUrl = this.appStorage.prefs.getString("KEY_USER_PHOTO", null);
            // The photo is taken from KEY_USER_PHOTO, which onActivityResult stores after a Google
            // sign-in.
            if (StringUtils.isNotEmpty(photoUrl) && this.headerIcon != null) {
                GlideRequestManager requestManager = GlideRequestManager.with(this);
                GlideRequestBuilder requestBuilder = new GlideRequestBuilder(requestManager.glide, requestManager, Drawable.class, requestManager.context).load(photoUrl);
                ImageView iconView = this.headerIcon;
                Util.assertMainThread();
                Preconditions.checkNotNull(iconView);
                RequestOptions requestOptions;
                // Follows Glide's own into(ImageView) behaviour: unless the request already has a
                // transformation, one is chosen from the view's scale type. It works on a clone,
                // so the builder's own options stay unchanged. Example: CENTER_CROP gives a
                // center-outside downsample with CenterCrop.
                if (!RequestOptions.isSet(requestBuilder.fields, RequestOptions.TRANSFORMATION) && iconView.getScaleType() != null) {
                    switch (iconView.getScaleType()) {
                        case CENTER_CROP:
                            requestOptions = requestBuilder.clone().optionalTransform(DownsampleStrategy.CENTER_OUTSIDE, new CenterCrop());
                            break;
                        case CENTER_INSIDE:
                            requestOptions = requestBuilder.clone().optionalTransform(DownsampleStrategy.CENTER_INSIDE, new CenterInside());
                            requestOptions.isScaleOnlyOrNoTransform = true;
                            break;
                        case FIT_CENTER:
                        case FIT_START:
                        case FIT_END:
                            requestOptions = requestBuilder.clone().optionalTransform(DownsampleStrategy.FIT_CENTER, new FitCenter());
                            requestOptions.isScaleOnlyOrNoTransform = true;
                            break;
                        case FIT_XY:
                            requestOptions = requestBuilder.clone().optionalTransform(DownsampleStrategy.CENTER_INSIDE, new CenterInside());
                            requestOptions.isScaleOnlyOrNoTransform = true;
                            break;
                        default:
                            requestOptions = requestBuilder;
                            break;
                    }
                } else {
                    requestOptions = requestBuilder;
                }
                // The request was built for Drawable.class, so the Drawable branch is the one that
                // runs. Returning on an unhandled class would also skip the email and status texts
                // below.
                Class resourceClass = requestBuilder.transcodeClass;
                ImageViewTarget target;
                boolean isBitmap = Bitmap.class.equals(resourceClass);
                if (isBitmap) {
                    target = new BitmapImageViewTarget(iconView);
                } else {
                    boolean isDrawable = Drawable.class.isAssignableFrom(resourceClass);
                    if (!isDrawable) {
                        GlideExceptionUtils.logUnhandledClass("Unhandled class: ", resourceClass, ", try .as*(Class).transcode(ResourceTranscoder)");
                        return;
                    }
                    target = new DrawableImageViewTarget(iconView);
                }
                requestBuilder.into(target, requestOptions);
            }
            // The email saved at sign-in takes precedence over user.email.
            String email = this.appStorage.prefs.getString("KEY_USER_EMAIL", null);
            if (StringUtils.isEmpty(email)) {
                email = user.email;
            }
            // Both branches hide the time text and differ only in the status string.
            boolean vip = isVip(user);
            if (vip) {
                this.headerUsernameText.setText(email);
                this.headerVipStatusText.setText(R.string.vip_status_vip);
                this.headerVipTimeText.setVisibility(View.GONE);
            } else {
                this.headerUsernameText.setText(email);
                this.headerVipStatusText.setText(R.string.vip_status_free);
                this.headerVipTimeText.setVisibility(View.GONE);
            }
        } else {
            this.headerLoginWrapper.setVisibility(View.VISIBLE);
            this.logoutWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Reads vpnService without a null check, so callers call it only after the service is bound.
     * Each settled state installs its own button listener: kind 5 for idle and kind 6 for
     * connected.
     */
    public final void updateConnectionState() {
        VpnStateService.State vpnState = this.vpnService.getState();
        VpnStateService.ErrorState errorState = this.vpnService.getErrorState();
        switch (vpnState) {
            case DISABLED: {
                statusText.setText(R.string.vpn_idle);
                statusText.setTextColor(colorOff);
                connectingShown = false;
                connectButton.backgroundView.setBackgroundResource(R.drawable.super_connect_bg_off);
                connectButton.button.setEnabled(true);
                connectButton.button.setText(R.string.btn_connect);
                connectButton.setOnClickListener(new ButtonClickListener(this, 5));
                break;
            }
            case CONNECTING:
                showConnectingState();
                break;
            case CONNECTED: {
                this.vpnService.isUsingSmartRoute();
                statusText.setText(R.string.vpn_connected);
                statusText.setTextColor(colorOn);
                connectingShown = false;
                connectButton.backgroundView.setBackgroundResource(R.drawable.super_connect_bg_on);
                connectButton.button.setEnabled(true);
                connectButton.button.setText(R.string.btn_disconnect);
                connectButton.setOnClickListener(new ButtonClickListener(this, 6));
                break;
            }
            case DISCONNECTING:
            case DISCONNECTING_SHOW_REPORT:
                showDisconnectingState();
                break;
            default:
                break;
        }
        // Runs after the state switch and overwrites its texts and listener, so any error shows as
        // an error with the kind 7 listener, whatever the state. ErrorStateRunnable is posted, not
        // run at once.
        if (errorState != VpnStateService.ErrorState.NO_ERROR) {
            ErrorStateRunnable errorRunnable = new ErrorStateRunnable(this, false, 0);
            this.handler.post(errorRunnable);
            statusText.setText(R.string.vpn_error);
            statusText.setTextColor(colorOff);
            connectingShown = false;
            connectButton.backgroundView.setBackgroundResource(R.drawable.super_connect_bg_off);
            connectButton.button.setEnabled(true);
            connectButton.button.setText(R.string.btn_connect);
            connectButton.setOnClickListener(new ButtonClickListener(this, 7));
            // VIP_EXPIRED and PURCHASE_REQUIRED clear the error in the service so the next state
            // change does not report it again. PURCHASE_REQUIRED also opens the VIP dialog.
            if (errorState == VpnStateService.ErrorState.VIP_EXPIRED) {
                if (this.vpnService != null) {
                    this.vpnService.clearErrorState();
                }
                return;
            }
            boolean wrongPassword = errorState == VpnStateService.ErrorState.WRONG_SIGN_IN_PASSWORD;
            // A wrong sign-in password signs the user out of Google, and ResultListener handles
            // the completion. Without a sign-in client this branch is skipped and the error is not
            // cleared.
            if (wrongPassword && this.signInClient != null) {
                Task<Void> signOutTask = this.signInClient.signOut();
                signOutTask.addOnCompleteListener(this, new ResultListener(this));
                return;
            }
            if (errorState == VpnStateService.ErrorState.PURCHASE_REQUIRED) {
                if (this.vpnService != null) {
                    this.vpnService.clearErrorState();
                }
                showVipDialog();
                return;
            }
            if (errorState == VpnStateService.ErrorState.GENERIC_ERROR) {
                // A generic error gets an extra toast only when the app's error log mentions a
                // failed TUN device build.
                String errorDetail = AppInfoUtils.getErrorLog(this);
                boolean tunError = errorDetail != null && errorDetail.contains("failed to build TUN device");
                if (tunError) {
                    Toast.makeText(this, R.string.tun_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Without any location it stops with a toast. VpnService.prepare returns an Intent while the
     * user has not yet granted VPN consent and null once it has. The consent screen comes back as
     * request 103, and onActivityResult calls this method again, which then passes the check.
     */
    public final void prepareVpn() {
        String location = getDefaultLocation();
        this.selectedLocation = location;
        if (selectedLocation == null) {
            Toast.makeText(this, R.string.select_location_first, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        try {
            intent = VpnService.prepare(this);
        } catch (Exception e) {
            Toast.makeText(this, R.string.error_vpn_support, Toast.LENGTH_LONG).show();
            return;
        }
        if (intent != null) {
            try {
                this.startActivityForResult(intent, 103);
            } catch (Exception e) {
                Toast.makeText(this, R.string.error_vpn_support, Toast.LENGTH_LONG).show();
            }
            return;
        }
        this.showConnectingState();
        String targetLocation = this.selectedLocation;
        // Non-VIP users wait for the ad only while a full-screen ad load is in progress (neither
        // idle nor loaded). Otherwise ConnectRunnable kind 1 is posted at once. Both paths log the
        // vpn_prepare event.
        if (!isVip(this.appStorage.user)) {
            FullAdState fullAd = this.fullAd;
            boolean adIdle = fullAd.idle;
            boolean adLoaded = fullAd.loaded;
            if (!adIdle && !adLoaded) {
                this.connectAdWaitStart = Calendar.getInstance().getTimeInMillis();
                this.checkAdThenConnect(targetLocation);
                analytics.logEvent("vpn_prepare", null);
                return;
            }
        }
        ConnectRunnable connectTask = new ConnectRunnable(this, targetLocation, 1);
        this.handler.post(connectTask);
        analytics.logEvent("vpn_prepare", null);
    }

    /**
     * Reads the user from AppConfig.getInstance rather than the field and stops when none is
     * stored. showUpdate true shows the loading view and hides the main view while the request
     * runs. false shows the main view straight away with cached data.
     */
    public final void fetchLocations(boolean showUpdate) {
        UserInfo user = AppConfig.getInstance(this).user;
        if (user == null) return;
        if (isVip(user)) {
            this.adWrapper.setVisibility(View.GONE);
        }
        updateVipStatus(user);
        if (showUpdate) {
            this.loadingWrapper.setVisibility(View.VISIBLE);
            this.retryWrapper.setVisibility(View.GONE);
            this.mainWrapper.setVisibility(View.GONE);
        } else {
            this.loadingWrapper.setVisibility(View.GONE);
            this.retryWrapper.setVisibility(View.GONE);
            this.mainWrapper.setVisibility(View.VISIBLE);
        }
        UserInfo storedUser = this.appStorage.user;
        // The request is posted only when appStorage holds a user. ApiResponseListener receives
        // showUpdate, so it can handle the reply in the matching mode.
        if (storedUser != null) {
            ApiRequest request = new ApiRequest();
            String apiUrl = this.appStorage.getApiUrl();
            request.baseUrl = apiUrl;
            request.path = "/api/location.json";
            request.addParam("username", storedUser.username);
            request.addParam("password", storedUser.password);
            request.addParam("signInUsername", storedUser.signInUsername);
            request.addParam("signInPassword", storedUser.signInPassword);
            request.addParam("loginType", "" + storedUser.loginType);
            request.addParam("platform", "a");
            request.addParam("channel", AppInfoUtils.getChannel(this));
            request.addParam("alias", AppInfoUtils.getAlias(this));
            request.addParam("appVersionCode", String.valueOf(StringUtils.getVersionCode(this)));
            request.addParam("sign", AppInfoUtils.getSign(this));
            request.addParam("localGeo", AppInfoUtils.getLocalGeo(this));
            ApiClient.postAsync(request, new ApiResponseListener(this, showUpdate, 5));
        }
    }

    /**
     * The title is always the app name; with a newer version available, it is drawn bold in the
     * indicator color.
     */
    public final void updateTitle() {
        // hasNewVersion also updates the drawer menu's new-version marker, so every title refresh
        // refreshes that marker too.
        boolean hasNewVer = hasNewVersion();
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar == null) return;
        if (!hasNewVer) {
            actionBar.setTitle(this.getString(R.string.app_name));
        } else {
            // The plain title set here is replaced at once by the styled one below.
            actionBar.setTitle(this.getString(R.string.app_name));
            SpannableString styledTitle = new SpannableString(this.getString(R.string.app_name));
            int newVerColor = this.getResources().getColor(R.color.text_new_version_indicator);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(newVerColor);
            // Both spans cover the whole title, from index 0 to its length.
            styledTitle.setSpan(colorSpan, 0, styledTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            styledTitle.setSpan(boldSpan, 0, styledTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(styledTitle);
        }
    }

    /**
     * Shows at most once per activity instance and only when a newer version is stored. A hidden
     * previous dialog is dropped first. hasNewVersion returned true only with non-null version
     * info, so versionInfo can be read here.
     */
    public final void showUpgradeDialog() {
        boolean alreadyShown = this.upgradeShown;
        if (!alreadyShown && this.hasNewVersion()) {
            if (this.upgradeDialog != null) {
                this.upgradeDialog.dismiss();
                this.upgradeDialog = null;
            }
            VersionInfo versionInfo = this.appStorage.getVersionInfo();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            String versionTitle = this.getResources().getString(R.string.new_version_title);
            dialogBuilder.setTitle(versionTitle + " " + versionInfo.versionName).setMessage(versionInfo.description);
            dialogBuilder.setPositiveButton(R.string.upgrade, new ShareDialogClickListener(this, versionInfo, 0));
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogDismissListener(2));
            // A forced update removes back and outside-touch dismissal. The cancel button is still
            // present.
            if (versionInfo.forceUpdate) {
                dialogBuilder.setCancelable(false);
            }
            this.upgradeDialog = dialogBuilder.show();
            this.upgradeShown = true;
        }
    }

    /**
     * Returns the stored current location id if it is in the list, otherwise the first entry's id,
     * or null for an empty list. Example: a stored id missing from [us, de] gives "us".
     */
    public final String getDefaultLocation() {
        String defaultLocationId = this.appStorage.getCurrentLocation();
        LocationInfo defaultLocation = new LocationInfo();
        defaultLocation.id = defaultLocationId;
        List locationList = this.locationList;
        boolean found = locationList.contains(defaultLocation);
        if (found) {
            return defaultLocationId;
        }
        boolean hasLocations = locationList.size() > 0;
        if (hasLocations) {
            return ((LocationInfo) locationList.get(0)).id;
        }
        return null;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 103) {
                // A refused consent leaves the VPN off without a message.
                if (resultCode == RESULT_OK) {
                    prepareVpn();
                }
                return;
            }
            if (requestCode == 104) {
                updateTitle();
                return;
            }
            if (requestCode == 108) {
                Toast.makeText(this, R.string.smart_return_msg, Toast.LENGTH_SHORT).show();
                return;
            }
            if (requestCode == 105) {
                updateTitle();
                fetchLocations(true);
                return;
            }
            if (requestCode == 106) {
                // -1 is RESULT_OK. Locations and status are refetched only after a successful
                // purchase screen.
                boolean purchaseSuccess = resultCode == -1;
                if (purchaseSuccess) {
                    fetchLocations(true);
                }
                return;
            }
            // On success the activity reopens itself with FLAG_ACTIVITY_CLEAR_TOP and finishes
            // this instance.
            if (requestCode == 107) {
                if (resultCode == RESULT_OK) {
                    Intent refreshIntent = new Intent(this, MainActivity.class);
                    refreshIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(refreshIntent);
                    this.finish();
                }
                return;
            }
            if (requestCode == 110) {
                return;
            }
            if (requestCode == 109) {
                this.invalidateOptionsMenu();
                return;
            }
            // Only the sign-in codes 111, 112 and 113 reach the Google sign-in handling. Any other
            // code is ignored.
            if (requestCode != 111 && requestCode != 112 && requestCode != 113) {
                return;
            }
            Task<GoogleSignInAccount> signInTask;
            signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            // Closes the progress dialog that launchPurchaseOrSignIn opened before starting the
            // sign-in screen.
            this.dismissProgress();
            // getResult throws ApiException when sign-in failed. The catch below shows a toast and
            // redraws the header with the stored user.
            GoogleSignInAccount account = signInTask.getResult(ApiException.class);
            boolean hasAccount = account != null;
            if (hasAccount) {
                // The original request code travels with the ID token, so the reply can continue
                // the step that needed the sign-in.
                this.sendGoogleSignIn(account, requestCode);
                boolean hasPhoto = account.getPhotoUrl() != null;
                // The email is saved only inside this photo branch, so an account without a photo
                // URL leaves KEY_USER_EMAIL as it was.
                if (hasPhoto) {
                    String photoUrl = account.getPhotoUrl().toString();
                    SharedPreferences.Editor editor = this.appStorage.prefs.edit();
                    editor.putString("KEY_USER_PHOTO", photoUrl);
                    editor.apply();
                    String userEmail = account.getEmail();
                    SharedPreferences.Editor emailEditor = this.appStorage.prefs.edit();
                    emailEditor.putString("KEY_USER_EMAIL", userEmail);
                    emailEditor.apply();
                }
            } else {
                this.updateUserHeader(this.appStorage.user);
            }
        } catch (ApiException e) {
            AppLogger.log("signInResult:failed code=" + e.getStatusCode());
            Toast.makeText(this, R.string.google_sign_in_fail, Toast.LENGTH_LONG).show();
            this.updateUserHeader(this.appStorage.user);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Forwards the change to the drawer toggle so its indicator matches the new configuration.
        super.onConfigurationChanged(newConfig);
        boolean hasToggle = this.drawerToggle != null;
        if (hasToggle) {
            this.drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.analytics = FirebaseAnalytics.getInstance(this);
        // firstStart makes the coming onStart skip its ad reloading.
        this.destroyed = false;
        this.firstStart = true;
        AppConfig storage = AppConfig.getInstance(this);
        this.appStorage = storage;
        UserInfo user = storage.user;
        // Without a stored user, the registration screen takes over and none of the setup below
        // runs. onDestroy checks each field for null before use.
        if (user == null) {
            Intent intent = new Intent(this, AutoRegisterActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        BackPressedCallback callback = new BackPressedCallback(this);
        getOnBackPressedDispatcher().addCallback(this, callback);
        ConsentRequestParameters requestConsent = new ConsentRequestParameters.Builder().build();
        ResultListener resultListener = new ResultListener(this);
        ConsentErrorCallback errorCallback = new ConsentErrorCallback(0);
        // Requests consent-status updates. Results go to ResultListener and errors to
        // ConsentErrorCallback.
        UserMessagingPlatform.getConsentInformation(this).requestConsentInfoUpdate(this, requestConsent, resultListener, errorCallback);
        // Splash and full-screen ad states start idle. The full state's three unit ids are the
        // slots that showFullAdIfReady tries in order.
        SplashAdState splashAd = new SplashAdState();
        splashAd.showing = false;
        splashAd.shown = false;
        splashAd.loading = false;
        splashAd.loaded = false;
        splashAd.activity = this;
        splashAd.adUnitId = getString(R.string.admob_open_1);
        this.splashAd = splashAd;
        FullAdState fullAd = new FullAdState();
        fullAd.idle = true;
        fullAd.loading = false;
        fullAd.loaded = false;
        fullAd.shown = false;
        fullAd.failed = false;
        fullAd.loadStartTime = 0L;
        AppConfig.getInstance(this);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        fullAd.analytics = analytics;
        fullAd.activity = this;
        fullAd.adUnitId1 = getString(R.string.admob_full_1);
        fullAd.adUnitId2 = getString(R.string.admob_full_2);
        fullAd.adUnitId3 = getString(R.string.admob_full_3);
        this.fullAd = fullAd;
        if (user.vipType == 0) {
            int splashTime = this.appStorage.prefs.getInt("KEY_SPLASH_TIME", 3500);
            this.splashDelay = splashTime > 0 ? splashTime : 3500;
        } else {
            this.splashDelay = 1500;
        }
        setContentView(R.layout.main_activity);
        this.drawerLayout = this.findViewById(R.id.drawerLayout);
        this.splashLayout = this.findViewById(R.id.splashLayout);
        this.adWrapper = this.findViewById(R.id.ad_wrapper);
        this.adTitleText = this.findViewById(R.id.txtAd);
        ActionBar actionBar = this.getSupportActionBar();
        // The action bar stays hidden while the splash layout covers the screen.
        if (actionBar != null) {
            actionBar.hide();
        }
        // One-time seeding: the default bypass apps are added and saved only on the first run, and
        // KEY_ALLOW_INIT then blocks repeats.
        boolean initialized = this.appStorage.prefs.getBoolean("KEY_ALLOW_INIT", false);
        if (!initialized) {
            AppConfig initStorage = this.appStorage;
            initStorage.bypassApps.addAll(BypassAppList.DEFAULT_APPS);
            initStorage.saveBypassApps();
            SharedPreferences prefs = this.appStorage.prefs;
            PrefsUtils.putBoolean(prefs, "KEY_ALLOW_INIT", true);
        }
        Animation loadingAnim = AnimationUtils.loadAnimation(this, R.anim.connect_loading);
        this.loadingAnimation = loadingAnim;
        // The loading animation repeats until it is stopped.
        loadingAnim.setRepeatCount(Animation.INFINITE);
        this.colorOn = getResources().getColor(R.color.main_status_on);
        this.colorOff = getResources().getColor(R.color.main_status_off);
        // A failed drawer setup is only logged. onPostCreate and onOptionsItemSelected use
        // drawerToggle without a null check.
        try {
            this.initDrawer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SignInButton signInButton = this.findViewById(R.id.signInBtn);
        // Sign-in is wired only when the layout contains the sign-in button. Without it, the
        // header fields and signInClient stay null, so updateUserHeader and launchPurchaseOrSignIn
        // skip their work.
        if (signInButton != null) {
            View.OnClickListener signInListener = new ButtonClickListener(this, 0);
            signInButton.setOnClickListener(signInListener);
            TextView signOutText = this.findViewById(R.id.signOutTxt);
            View.OnClickListener signOutListener = new ButtonClickListener(this, 1);
            signOutText.setOnClickListener(signOutListener);
            this.headerLoginWrapper = this.findViewById(R.id.header_login_wrapper);
            this.logoutWrapper = this.findViewById(R.id.header_logout_wrapper);
            this.headerUsernameText = this.findViewById(R.id.headerUsernameTxt);
            this.headerVipStatusText = this.findViewById(R.id.headerVipStatusTxt);
            this.headerVipTimeText = this.findViewById(R.id.headerVipTimeTxt);
            String clientId = this.getString(R.string.server_client_id);
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            // Requests an ID token for the server client id, together with email and profile. The
            // ID token is what sendGoogleSignIn posts to the server.
            builder.requestIdToken(clientId);
            builder.requestEmail();
            builder.requestProfile();
            GoogleSignInOptions signInOptions = builder.build();
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
            this.signInClient = signInClient;
            this.updateUserHeader(this.appStorage.user);
        }
        // Cached locations are merged before the network fetch, so the screen has entries at once.
        List cachedLocations = this.appStorage.getLocations();
        this.updateLocationList(cachedLocations);
        this.loadingWrapper = this.findViewById(R.id.loading_wrapper);
        this.mainWrapper = this.findViewById(R.id.main_wrapper);
        this.retryWrapper = this.findViewById(R.id.retry_wrapper);
        this.connectWrapper = this.findViewById(R.id.connectWrapper);
        this.flagImage = this.findViewById(R.id.imgActionFlag);
        this.countryText = this.findViewById(R.id.textCountry);
        this.statusText = this.findViewById(R.id.textStatus);
        this.vipStatusText = this.findViewById(R.id.vipStatusTxt);
        this.vipTimerText = this.findViewById(R.id.vipTimerTxt);
        this.connectButton = this.findViewById(R.id.btnConnectCommon);
        this.selectLocationLayout = this.findViewById(R.id.selectLocation);
        View.OnClickListener locationListener = new SelectLocationClickListener(this);
        this.selectLocationLayout.setOnClickListener(locationListener);
        this.selectLocationLayout.setVisibility(View.VISIBLE);
        Button purchaseBtn = this.findViewById(R.id.btnPurchase);
        View.OnClickListener purchaseListener = new ButtonClickListener(this, 8);
        purchaseBtn.setOnClickListener(purchaseListener);
        this.noticeText = this.findViewById(R.id.txtNotice);
        this.noticeWrapper = this.findViewById(R.id.txtNoticeWrapper);
        SharedPreferences prefs = storage.prefs;
        // Counts every creation. On Android 13 (TIRAMISU) and later, the notification permission
        // is requested on runs 10, 20, 30 and 40 while it is not granted.
        int runs = prefs.getInt("KEY_RUN_COUNT_3", 0) + 1;
        SharedPreferences.Editor editor = storage.prefs.edit();
        editor.putInt("KEY_RUN_COUNT_3", runs);
        editor.apply();
        this.runCount = runs;
        boolean shouldAskPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        if (shouldAskPermission) {
            boolean notGranted = PermissionUtils.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
            if (notGranted) {
                boolean withinLimit = this.runCount < 50;
                if (withinLimit) {
                    boolean atInterval = this.runCount % 10 == 0;
                    if (atInterval) {
                        String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                        PermissionUtils.requestPermissions(this, permissions, 101);
                    }
                }
            }
        }
        // Runs 15, 30 and so on up to 120 show the share dialog until KEY_SHARED_4 is set. After
        // that they show the smart-route prompt while smart route is off and no such prompt is
        // already visible.
        boolean withinLimit = this.runCount <= 120;
        if (withinLimit) {
            boolean atInterval = this.runCount % 15 == 0;
            if (atInterval) {
                boolean alreadyShared = this.appStorage.prefs.getBoolean("KEY_SHARED_4", false);
                if (!alreadyShared) {
                    this.showShareDialog();
                } else {
                    boolean smartRouteEnabled = this.appStorage.isSmartRouteEnabled();
                    boolean needsPrompt = !smartRouteEnabled;
                    if (needsPrompt) {
                        boolean dialogShowing = this.smartRouteDialog == null ? false : this.smartRouteDialog.isShowing();
                        if (!dialogShowing) {
                            if (this.smartRouteDialog != null) {
                                this.smartRouteDialog.dismiss();
                                this.smartRouteDialog = null;
                            }
                            AlertDialog.Builder promptBuilder = new AlertDialog.Builder(this);
                            promptBuilder.setTitle(R.string.smart_route).setMessage(R.string.smart_route_message);
                            promptBuilder.setPositiveButton(R.string.smart_route_set, new SmartRouteClickListener(this, 1));
                            promptBuilder.setNegativeButton(R.string.cancel, new DialogDismissListener(1));
                            this.smartRouteDialog = promptBuilder.show();
                        }
                    }
                }
            }
        }
        // With no stored current location, the fetch shows the loading view instead of the main
        // view.
        boolean needsRefresh = this.appStorage.getCurrentLocation() == null;
        this.fetchLocations(needsRefresh);
        try {
            // TaskRunnable kind 5 runs on its own new thread, off the main thread.
            Thread bgThread = new Thread(new TaskRunnable(this, 5));
            bgThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.showAdTitle();
        this.updateTitle();
        this.showUpgradeDialog();
        // Starts true, so if the PowerManager check throws, the battery prompt still appears
        // unless KEY_BATTERY_SAVE_SKIP is set.
        boolean needsBatteryCheck = true;
        try {
            PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            String packageName = this.getPackageName();
            boolean ignoringOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
            needsBatteryCheck = !ignoringOptimizations;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (needsBatteryCheck) {
            boolean skipBatteryCheck = this.appStorage.prefs.getBoolean("KEY_BATTERY_SAVE_SKIP", false);
            if (!skipBatteryCheck) {
                if (this.batteryDialog != null) {
                    this.batteryDialog.dismiss();
                    this.batteryDialog = null;
                }
                AlertDialog.Builder batteryBuilder = new AlertDialog.Builder(this);
                batteryBuilder.setTitle(R.string.battery_save_title);
                batteryBuilder.setMessage(R.string.battery_save_msg);
                // The checkbox's listener handles the "don't show again" choice. The dialog is not
                // cancelable and has only the positive button.
                AppCompatCheckBox checkBox = new AppCompatCheckBox(this);
                checkBox.setText(R.string.battery_save_dont_show_again);
                checkBox.setLeft(20);
                BatterySaveCheckListener checkListener = new BatterySaveCheckListener(this);
                checkBox.setOnCheckedChangeListener(checkListener);
                RelativeLayout wrapper = new RelativeLayout(this);
                wrapper.setPadding(50, 50, 0, 0);
                wrapper.addView(checkBox);
                batteryBuilder.setView(wrapper);
                batteryBuilder.setPositiveButton(R.string.battery_save_go, new SmartRouteClickListener(this, 0));
                batteryBuilder.setCancelable(false);
                this.batteryDialog = batteryBuilder.show();
            }
        }
        // TaskRunnable kind 6 runs after 300 ms. The splash timing starts now, and the hide task
        // follows after 150 ms.
        TaskRunnable layoutTask = new TaskRunnable(this, 6);
        handler.postDelayed(layoutTask, 300);
        long startTime = Calendar.getInstance().getTimeInMillis();
        this.splashStartTime = startTime;
        handler.postDelayed(splashHideTask, 150);
        // Billing is created last, with billingCallback receiving its connection events.
        this.billingManager = new BillingManager(this, billingCallback);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        // The flag item is always hidden and the VIP item always shown.
        MenuItem flagItem = menu.findItem(R.id.menu_flag);
        if (flagItem != null) {
            flagItem.setVisible(false);
        }
        MenuItem vipItem = menu.findItem(R.id.menu_vip);
        if (vipItem != null) {
            vipItem.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dismisses every dialog so none outlives the window, releases the banner and billing, then
     * stops listening to the VPN service and unbinds it.
     */
    @Override
    public final void onDestroy() {
        boolean hasBannerAd = this.bannerAd != null;
        if (hasBannerAd) {
            this.bannerAd.destroy();
        }
        boolean hasShareDialog = this.shareDialog != null;
        if (hasShareDialog) {
            this.shareDialog.dismiss();
            this.shareDialog = null;
        }
        boolean hasUpgradeDialog = this.upgradeDialog != null;
        if (hasUpgradeDialog) {
            this.upgradeDialog.dismiss();
            this.upgradeDialog = null;
        }
        boolean hasSmartRouteDialog = this.smartRouteDialog != null;
        if (hasSmartRouteDialog) {
            this.smartRouteDialog.dismiss();
            this.smartRouteDialog = null;
        }
        boolean hasVipDialog = this.vipDialog != null;
        if (hasVipDialog) {
            this.vipDialog.dismiss();
            this.vipDialog = null;
        }
        boolean hasExtraDialog = this.extraDialog != null;
        if (hasExtraDialog) {
            this.extraDialog.dismiss();
            this.extraDialog = null;
        }
        boolean hasBatteryDialog = this.batteryDialog != null;
        if (hasBatteryDialog) {
            this.batteryDialog.dismiss();
            this.batteryDialog = null;
        }
        boolean hasBilling = this.billingManager != null;
        if (hasBilling) {
            this.billingManager.destroy();
        }
        this.dismissProgress();
        super.onDestroy();
        // Unbinding is wrapped because unbindService throws IllegalArgumentException when the
        // connection is not bound. It uses the application context, as startVpnService does.
        try {
            boolean hasVpnService = this.vpnService != null;
            if (hasVpnService) {
                this.vpnService.unregisterListener(this.vpnStateListener);
                Context appContext = this.getApplicationContext();
                VpnServiceConnection connection = this.serviceConnection;
                appContext.unbindService(connection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set last. From now on showLoading refuses to open a dialog.
        this.destroyed = true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first. Only items it did not consume reach the
        // checks below.
        boolean handled = this.drawerToggle.onOptionsItemSelected(item);
        if (!handled) {
            int itemId = item.getItemId();

            // Location choice opens under request code 109 only while the VPN is disabled.
            // Otherwise a toast asks the user to disconnect first. Nothing happens before the
            // service is bound.
            if (itemId == R.id.menu_flag) {
                VpnStateService vpnService = this.vpnService;
                if (vpnService != null) {
                    VpnStateService.State state = vpnService.getState();
                    boolean disabled = state == VpnStateService.State.DISABLED;
                    if (disabled) {
                        Intent intent = new Intent(this, LocationActivity.class);
                        this.startActivityWithRequest(109, intent);
                    } else {
                        Toast.makeText(this, R.string.disconnect_first, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (itemId == R.id.menu_vip) {
                showVipDialog();
            } else if (itemId == R.id.menu_rate) {
                openStoreListing();
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
        // Returns true for every item handled here or by the drawer toggle.
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The VIP countdown stops while the screen is not in the foreground. onResume restarts it
        // through updateVipStatus.
        this.handler.removeCallbacks(this.vipTimerTask);
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator after state restore. This needs initDrawer to have succeeded.
        this.drawerToggle.syncState();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.updateVipStatus(this.appStorage.user);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Skipped for the start that follows creation. Later starts reload the full-screen and
        // banner ads once more than KEY_FULL_GAP_TIME (default 120000 ms, 2 minutes) has passed
        // since the last full ad display. Example: an ad shown at t and a return at t + 3 minutes
        // triggers both loads.
        if (!firstStart) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            long lastAdTime = this.lastFullAdShowTime;
            SharedPreferences prefs = this.appStorage.prefs;
            long fullAdGap = prefs.getLong("KEY_FULL_GAP_TIME", 120000);
            boolean shouldLoadFullAd = currentTime - lastAdTime > fullAdGap;
            if (shouldLoadFullAd) {
                this.loadFullAd();
                this.loadBannerAd();
            }
            currentTime = Calendar.getInstance().getTimeInMillis();
            boolean splashGapPassed = currentTime - this.lastSplashAdTime > 300000;
            // The splash returns only when the user comes back from outside the app and more than
            // 5 minutes have passed since lastSplashAdTime. It covers the drawer layout and
            // restarts the splash timing.
            if (!this.returningFromActivity && splashGapPassed) {
                prefs = this.appStorage.prefs;
                boolean splashEnabled = prefs.getBoolean("KEY_SPLASH_AD", false);
                if (splashEnabled) {
                    this.loadSplashAd();
                    this.splashLayout.setVisibility(View.VISIBLE);
                    ActionBar actionBar = this.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.hide();
                    }
                    this.drawerLayout.setVisibility(View.GONE);
                    long startTime = Calendar.getInstance().getTimeInMillis();
                    this.splashStartTime = startTime;
                    handler.postDelayed(splashHideTask, 150);
                }
            }
        }
        // Re-registers for VPN state and redraws it at once, so changes that happened while the
        // screen was away show immediately.
        if (this.vpnService != null) {
            this.vpnService.registerListener(this.vpnStateListener);
            this.updateConnectionState();
        }
        this.restoreSelectedLocation();
        // Both flags are cleared last, after the splash decision above has read them.
        this.returningFromActivity = false;
        this.firstStart = false;
    }

    /**
     * Tries the web store URL first, then the market: scheme, and shows a toast only when both
     * launches fail.
     */
    public final void openStoreListing() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
                this.startActivity(intent);
            } catch (Exception e2) {
                Toast.makeText(this.getApplicationContext(), R.string.can_not_launch_market, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the Google ID token to the server under the stored account. requestCode is the original
     * request code, 111, 112 or 113. Nothing is sent without a stored user.
     */
    public final void sendGoogleSignIn(GoogleSignInAccount account, int requestCode) {
        UserInfo user = this.appStorage.user;
        if (user == null) {
            return;
        }
        // The progress dialog opened here covers the server round trip that GoogleSignInCallback
        // handles.
        this.showLoading();
        ApiRequest request = new ApiRequest();
        String apiUrl = this.appStorage.getApiUrl();
        request.baseUrl = apiUrl;
        request.path = "/api/googleSignIn.json";
        request.addParam("username", user.username);
        request.addParam("password", user.password);
        String idToken = account.getIdToken();
        request.addParam("idToken", idToken);
        request.addParam("platform", "a");
        request.addParam("channel", AppInfoUtils.getChannel(this));
        request.addParam("alias", AppInfoUtils.getAlias(this));
        request.addParam("appVersionCode", String.valueOf(StringUtils.getVersionCode(this)));
        ApiClient.postAsync(request, new GoogleSignInCallback(this, requestCode, 6));
    }

    public final void dismissProgress() {
        // The reference is kept after dismissal, and showLoading replaces it on its next call.
        boolean hasProgress = this.progressDialog != null;
        if (hasProgress) {
            boolean isShowing = this.progressDialog.isShowing();
            if (isShowing) {
                this.progressDialog.dismiss();
            }
        }
    }

    /**
     * Polls every 500 ms with TaskRunnable kind 3 until the full ad is loaded or KEY_CHECKING_TIME
     * (3000 when zero or negative) has passed since checkStartTime. Either way it then posts
     * ErrorStateRunnable with true. Example: with 3000, checks run at about 0, 0.5, and so on up
     * to 3.0 s.
     */
    public final void waitForFullAd() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long startTime = this.checkStartTime;
        long elapsedTime = currentTime - startTime;
        FullAdState fullAd = this.fullAd;
        boolean adAvailable = fullAd != null && fullAd.loaded;
        Handler handler = this.handler;
        if (adAvailable) {
            ErrorStateRunnable showAdTask = new ErrorStateRunnable(this, true, 0);
            handler.post(showAdTask);
        } else {
            int checkingTime = this.appStorage.prefs.getInt("KEY_CHECKING_TIME", 3000);
            int checkDuration = checkingTime > 0 ? checkingTime : 3000;
            boolean timeUp = elapsedTime >= checkDuration;
            if (timeUp) {
                ErrorStateRunnable showAdTask = new ErrorStateRunnable(this, true, 0);
                handler.post(showAdTask);
            } else {
                TaskRunnable waitTask = new TaskRunnable(this, 3);
                handler.postDelayed(waitTask, 500);
            }
        }
    }

    /**
     * Holds back the connect for non-VIP users while the full-screen ad is still loading. It
     * connects at once for VIP users, or once the ad is loaded, shown or failed, or once the
     * checking time counted from connectAdWaitStart has passed. Otherwise it checks again in 500
     * ms. With the default 3000 ms, the connect starts at most about 3.5 s after prepareVpn.
     */
    public final void checkAdThenConnect(String targetLocation) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long elapsedTime = currentTime - this.connectAdWaitStart;
        UserInfo user = this.appStorage.user;
        boolean isUserVip = isVip(user);
        Handler handler = this.handler;
        if (isUserVip) {
            ConnectRunnable connectTask = new ConnectRunnable(this, targetLocation, 1);
            handler.post(connectTask);
        } else {
            FullAdState fullAd = this.fullAd;
            if (fullAd != null && (fullAd.loaded || fullAd.shown || fullAd.failed)) {
                ConnectRunnable connectTask = new ConnectRunnable(this, targetLocation, 1);
                handler.post(connectTask);
            } else {
                int checkingTime = this.appStorage.prefs.getInt("KEY_CHECKING_TIME", 3000);
                // A zero or negative stored checking time falls back to 3000 ms.
                int checkDuration = checkingTime > 0 ? checkingTime : 3000;
                boolean timeUp = elapsedTime >= checkDuration;
                if (timeUp) {
                    ConnectRunnable connectTask = new ConnectRunnable(this, targetLocation, 1);
                    handler.post(connectTask);
                } else {
                    // The retry posts ConnectRunnable kind 0 with the same location, not the kind
                    // 1 used for the connect itself.
                    ConnectRunnable waitTask = new ConnectRunnable(this, targetLocation, 0);
                    handler.postDelayed(waitTask, 500);
                }
            }
        }
    }

    /**
     * The toggle becomes the drawer listener and the home button is enabled. The header is added
     * before setAdapter, because ListView on older platforms accepts header views only before an
     * adapter is set.
     */
    public final void initDrawer() {
        DrawerToggle toggle = new DrawerToggle(this, this, this.drawerLayout);
        this.drawerToggle = toggle;
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        this.drawerLayout.setDrawerListener(toggle);
        this.drawerList = this.findViewById(R.id.left_drawer);
        try {
            this.addDrawerHeader();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MenuAdapter adapter = new MenuAdapter();
        LayoutInflater inflater = LayoutInflater.from(this);
        adapter.context = this;
        adapter.inflater = inflater;
        // The five entries are string resource ids, in drawer order. ListView positions count the
        // header view, so the first entry arrives at position 1 in the item click listener.
        List entries = new ArrayList();
        adapter.items = entries;
        // Starts with no new-version marker. hasNewVersion turns it on or off later.
        adapter.showNewVersion = false;
        entries.add(R.string.menu_smart_route);
        entries.add(R.string.menu_share);
        entries.add(R.string.menu_rate);
        entries.add(R.string.menu_setting);
        entries.add(R.string.menu_about);
        this.menuAdapter = adapter;
        adapter.activity = this;
        this.drawerList.setAdapter(adapter);
        ListView drawerList = this.drawerList;
        AdapterView.OnItemClickListener clickListener = new DrawerItemClickListener(this, 0);
        drawerList.setOnItemClickListener(clickListener);
    }

    public final void addDrawerHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.drawer_header, null);
        this.headerIcon = headerView.findViewById(R.id.header_icon2);
        this.recoverText = headerView.findViewById(R.id.headerRecoverTxt);
        this.recoverText.setVisibility(View.VISIBLE);
        View.OnClickListener recoverListener = new ButtonClickListener(this, 2);
        this.recoverText.setOnClickListener(recoverListener);
        this.batteryText = headerView.findViewById(R.id.headerBatteryTxt);
        // The battery help row becomes visible only when BATTERY_HELP_URL is non-empty. Its click
        // listener is attached either way.
        if (StringUtils.isNotEmpty(ButtonClickListener.BATTERY_HELP_URL)) {
            View batteryWrapper = headerView.findViewById(R.id.header_battery_wrapper);
            batteryWrapper.setVisibility(View.VISIBLE);
        }
        View.OnClickListener batteryListener = new ButtonClickListener(this, 3);
        this.batteryText.setOnClickListener(batteryListener);
        this.drawerList.addHeaderView(headerView);
    }

    /**
     * Starts the service before binding so it keeps running after unbind. Any failure is only
     * logged.
     */
    public final void startVpnService() {
        try {
            Context appContext = this.getApplicationContext();
            Intent serviceIntent = new Intent(appContext, VpnStateService.class);
            // INIT_SHOW_NOTIFY is passed on the start intent only, not on the bind intent.
            serviceIntent.putExtra(VpnStateService.INIT_SHOW_NOTIFY, true);
            appContext.startService(serviceIntent);
            // BIND_AUTO_CREATE creates the service if it is not running. Binding through the
            // application context keeps the binding independent of this activity's context.
            appContext.bindService(new Intent(appContext, VpnStateService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the installed versionCode with the stored VersionInfo and updates the menu
     * adapter's marker to match. Any exception, including a null menuAdapter before initDrawer has
     * run, yields false.
     */
    public final boolean hasNewVersion() {
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            int currentVersion = packageInfo.versionCode;
            VersionInfo versionInfo = this.appStorage.getVersionInfo();
            boolean hasNewVersion = versionInfo != null && versionInfo.versionCode > currentVersion;
            if (hasNewVersion) {
                this.menuAdapter.showNewVersion = true;
                this.menuAdapter.notifyDataSetChanged();
                return true;
            } else {
                this.menuAdapter.showNewVersion = false;
                this.menuAdapter.notifyDataSetChanged();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing while a load runs or an ad is ready, when KEY_CONNECT_AD is off, or for VIP
     * users. Otherwise it marks the state as loading and not idle, which is what sends prepareVpn
     * into the ad-wait path, and requests slot 1.
     */
    public final void loadFullAd() {
        FullAdState fullAd = this.fullAd;
        boolean isLoading = fullAd.loading;
        boolean isReady = fullAd.loaded;
        if (isLoading || isReady) return;
        UserInfo user = this.appStorage.user;
        boolean enabled = this.appStorage.prefs.getBoolean("KEY_CONNECT_AD", false);
        if (!enabled) return;
        if (isVip(user)) return;
        FullAdState fullAd2 = this.fullAd;
        fullAd2.loadStartTime = System.currentTimeMillis();
        fullAd2.idle = false;
        fullAd2.loading = true;
        fullAd2.loaded = false;
        fullAd2.shown = false;
        fullAd2.failed = false;
        AppLogger.log("full AD 1 start to load");
        String adUnitId = fullAd2.adUnitId1;
        // getClass() throws NullPointerException if the slot 1 unit id is null, before the request
        // is built.
        adUnitId.getClass();
        LinkedHashSet keywords = new LinkedHashSet();
        LinkedHashMap extras = new LinkedHashMap();
        Bundle generalParams = new Bundle();
        HashSet defaultExtras = new HashSet();
        HashSet neighboringContent = new HashSet();
        LinkedHashMap requestAgent = new LinkedHashMap();
        AdRequestParams requestParams = new AdRequestParams(adUnitId, keywords, null, extras, generalParams, defaultExtras, neighboringContent, requestAgent, null);
        // FullAdCallback updates the shared state when the asynchronous load finishes.
        FullAdCallback loadCallback = new FullAdCallback(fullAd2, 0);
        AdLoadRequest.loadInterstitial(requestParams, loadCallback);
    }
}
