package unnamed;

import android.content.SharedPreferences;

public class PrefsUtils2 {

    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
