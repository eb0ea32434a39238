/*
 * Reads the server's record of the newest version from JSON and writes it back under the same
 * keys. A missing or JSON-null string reads as null, a missing versionCode as 0 and a missing
 * forceUpdate as false.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The newest app version the server knows (JSON keys = field names); link is where to get it.
 */
public class VersionInfo {
    public int versionCode;
    public String versionName;
    public String description;
    public boolean forceUpdate;
    public String link;

    public VersionInfo(JSONObject json) {
        this.versionCode = json.optInt("versionCode");
        this.versionName = StringUtils.optString(json, "versionName");
        this.description = StringUtils.optString(json, "description");
        this.forceUpdate = json.optBoolean("forceUpdate");
        this.link = StringUtils.optString(json, "link");
    }

    /**
     * String fields that are null are left out of the result, because put with a null value
     * removes the key; reading the output back still gives null for them.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("versionCode", versionCode);
            json.put("versionName", versionName);
            json.put("description", description);
            json.put("forceUpdate", forceUpdate);
            json.put("link", link);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
