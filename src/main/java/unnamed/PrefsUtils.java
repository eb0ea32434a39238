package unnamed;

import android.content.SharedPreferences;

public class PrefsUtils {

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
