package unnamed;

import android.content.Context;

import org.json.JSONObject;

public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * True when the text holds at least one non-whitespace character.
     */
    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean isBlank(String text) {
        return !hasText(text);
    }

    /**
     * The installed version code, or 0 if the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The string value of a JSON key, or null when the key is missing or JSON null.
     */
    public static String optString(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }

    public static StringBuilder joinParts(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
