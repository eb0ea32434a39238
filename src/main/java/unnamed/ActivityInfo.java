package unnamed;

import org.json.JSONObject;

/**
 * A promotion the server announces (JSON keys = field names).
 */
public class ActivityInfo {
    public String title;
    public String link;

    public ActivityInfo(JSONObject json) {
        this.title = StringUtils.optString(json, "title");
        this.link = StringUtils.optString(json, "link");
    }
}
