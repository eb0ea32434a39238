/*
 * Builds a ticket from a JSON object: missing or JSON-null strings become null through
 * StringUtils.optString, and a missing status becomes 0.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A support ticket (JSON keys = field names).
 */
public class TicketInfo {
    public String id;
    public String title;
    public String content;
    public int status;

    public TicketInfo(JSONObject json) {
        this.id = StringUtils.optString(json, "id");
        this.title = StringUtils.optString(json, "title");
        this.content = StringUtils.optString(json, "content");
        this.status = json.optInt("status");
    }
}
