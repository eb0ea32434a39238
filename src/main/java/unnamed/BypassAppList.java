package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BypassAppList {
    /**
     * Packages that never go through the VPN, in either routing mode.
     */
    public static final Set<String> bypassPackages = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "com.android.vending",
            "com.google.android.apps.walletnfcrel")));

    /**
     * Common apps that smart route sends through the VPN; MainActivity seeds the app set with them on
     * the first run.
     */
    public static final List<String> DEFAULT_APPS = Collections.unmodifiableList(Arrays.asList(
            "com.android.chrome",
            "org.mozilla.firefox",
            "com.google.android.youtube",
            "com.facebook.katana",
            "com.instagram.android",
            "com.whatsapp",
            "org.telegram.messenger",
            "com.twitter.android",
            "com.netflix.mediaclient",
            "com.zhiliaoapp.musically"));
}
