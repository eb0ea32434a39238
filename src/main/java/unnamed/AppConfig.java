package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantelor.supervpnpayment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The app's settings, kept in the SharedPreferences "app" (prefs and preferences are that one
 * object). user and userInfo are the stored account: both always hold the same object, so set it
 * only through saveUserInfo. bypassApps, allowedApps and selectedApps are the one app set that smart
 * route sends through the VPN (saved by saveBypassApps).
 * <p>
 * Creating it also applies the settings shared with the API server: the DES key (string resource
 * api_key) for CryptoUtil and the DNS-over-HTTPS fallback address (resource doh_url).
 */
public class AppConfig {
    public static final String PREFS_NAME = "app";
    public static AppConfig instance;
    /**
     * Where ApiClient.postWithBackup asks for a backup API server when every known one fails.
     */
    public static String dohUrl;

    public final Context context;
    public final SharedPreferences prefs;
    public final SharedPreferences preferences;
    public UserInfo user;
    public UserInfo userInfo;
    public final Set<String> bypassApps;
    public final Set<String> allowedApps;
    public final Set<String> selectedApps;

    public AppConfig(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.preferences = this.prefs;
        CryptoUtil.setKey(context.getString(R.string.api_key));
        dohUrl = context.getString(R.string.doh_url);
        UserInfo stored = null;
        String userJson = prefs.getString("KEY_USER", null);
        if (userJson != null) {
            try {
                stored = new UserInfo(new JSONObject(userJson));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.user = stored;
        this.userInfo = stored;
        this.bypassApps = Collections.synchronizedSet(new HashSet<>(prefs.getStringSet("KEY_BYPASS_APPS", new HashSet<>())));
        this.allowedApps = this.bypassApps;
        this.selectedApps = this.bypassApps;
    }

    /**
     * The one AppConfig of the running application (made again if the application changes, as
     * between tests).
     */
    public static synchronized AppConfig getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new AppConfig(appContext);
        }
        return instance;
    }

    /**
     * The API address: pref KEY_API_URL if set, otherwise the string resource api_url.
     */
    public String getApiUrl() {
        return prefs.getString("KEY_API_URL", context.getString(R.string.api_url));
    }

    public String buildBaseUrl() {
        return getApiUrl();
    }

    /**
     * Stores the account and makes it current. A null user (a reply without one) keeps the stored
     * account.
     */
    public void saveUserInfo(UserInfo newUser) {
        if (newUser == null) {
            return;
        }
        this.user = newUser;
        this.userInfo = newUser;
        prefs.edit().putString("KEY_USER", newUser.toJson().toString()).apply();
    }

    /**
     * Stores the server settings of a register or location reply: the account, the ad and timing
     * switches MainActivity reads, the subscription product and its price text, and the products.
     */
    public void saveServerConfig(RegisterConfig config) {
        saveUserInfo(config.user);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KEY_SPLASH_AD", config.splashAd);
        editor.putBoolean("KEY_BANNER_AD_2", config.bannerAd2);
        editor.putBoolean("KEY_CONNECT_AD", config.connectAd);
        editor.putInt("KEY_SPLASH_TIME", config.splashTime);
        editor.putInt("KEY_CHECKING_TIME", config.checkingTime);
        editor.putLong("KEY_FULL_GAP_TIME", config.fullGapTime > 0 ? config.fullGapTime : 120000L);
        editor.putBoolean("KEY_PROXY_SELF", config.proxySelf);
        if (StringUtils.isNotEmpty(config.subsSku)) {
            editor.putString("KEY_SUB_PRODUCT_ID", config.subsSku);
        }
        if (StringUtils.isNotEmpty(config.subsTxt)) {
            editor.putString("KEY_SUB_PRICE", config.subsTxt);
        }
        if (config.products != null) {
            JSONArray array = new JSONArray();
            for (ProductInfo product : config.products) {
                array.put(product.toJson());
            }
            editor.putString("KEY_PRODUCTS", array.toString());
        }
        editor.apply();
    }

    public String getSubProductId() {
        return prefs.getString("KEY_SUB_PRODUCT_ID", null);
    }

    public List<ProductInfo> getProducts() {
        List<ProductInfo> products = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString("KEY_PRODUCTS", "[]"));
            for (int i = 0; i < array.length(); ++i) {
                products.add(new ProductInfo(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return products;
    }

    public void saveVersionInfo(VersionInfo versionInfo) {
        if (versionInfo == null) {
            prefs.edit().remove("KEY_VERSION_INFO").apply();
        } else {
            prefs.edit().putString("KEY_VERSION_INFO", versionInfo.toJson().toString()).apply();
        }
    }

    public VersionInfo getVersionInfo() {
        String json = prefs.getString("KEY_VERSION_INFO", null);
        if (json == null) {
            return null;
        }
        try {
            return new VersionInfo(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The id of the location the user picked (its name is KEY_CURRENT_LOCATION_NAME), or null.
     */
    public String getCurrentLocation() {
        return prefs.getString("KEY_CURRENT_LOCATION", null);
    }

    public void setCurrentLocation(String locationId) {
        prefs.edit().putString("KEY_CURRENT_LOCATION", locationId).apply();
    }

    /**
     * The id of the location last connected to, for a reconnect; the picked location until a
     * connect has stored one.
     */
    public String getLastLocation() {
        return prefs.getString("KEY_LAST_LOCATION", getCurrentLocation());
    }

    public void setLastLocation(String locationId) {
        prefs.edit().putString("KEY_LAST_LOCATION", locationId).apply();
    }

    /**
     * The stored location list (KEY_LOCATION_LIST, written by MainActivity.updateLocationList).
     */
    public List<LocationInfo> getLocations() {
        List<LocationInfo> locations = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString("KEY_LOCATION_LIST", "[]"));
            for (int i = 0; i < array.length(); ++i) {
                locations.add(new LocationInfo(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locations;
    }

    /**
     * Smart route: only the apps of the app set go through the VPN.
     */
    public boolean isSmartRouteEnabled() {
        return prefs.getBoolean("KEY_SMART_ROUTE", false);
    }

    public boolean isBypassEnabled() {
        return isSmartRouteEnabled();
    }

    public void setSmartRouteEnabled(boolean enabled) {
        prefs.edit().putBoolean("KEY_SMART_ROUTE", enabled).apply();
    }

    public void saveBypassApps() {
        Set<String> copy;
        synchronized (bypassApps) {
            copy = new HashSet<>(bypassApps);
        }
        prefs.edit().putStringSet("KEY_BYPASS_APPS", copy).apply();
    }

    /**
     * A random id made on first use and kept.
     */
    public synchronized String getDeviceId() {
        String deviceId = prefs.getString("KEY_DEVICE_ID", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("KEY_DEVICE_ID", deviceId).apply();
        }
        return deviceId;
    }

    /**
     * The saved API gateways (KEY_API_GATEWAY), newest first, as a new list the caller may change.
     */
    public List<String> getSavedGateways() {
        List<String> gateways = new ArrayList<>();
        String saved = prefs.getString("KEY_API_GATEWAY", "");
        for (String item : saved.split(",")) {
            if (StringUtils.hasText(item)) {
                gateways.add(item.trim());
            }
        }
        return gateways;
    }

    public static String joinGateways(List<String> gateways) {
        return String.join(",", gateways);
    }
}
