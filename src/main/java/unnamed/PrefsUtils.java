/*
 * Writes one preference per call with apply(), which changes the in-memory value at once and
 * writes to disk later.
 */
package unnamed;

import android.content.SharedPreferences;

public class PrefsUtils {

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
