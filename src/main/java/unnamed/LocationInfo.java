/*
 * Carries one server location between JSON and the app. The JSON constructor reads five keys,
 * toJson writes the same keys back, and equality and hashing use the id alone, so lists and sets
 * match locations by id.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * A server location (JSON keys = field names). Two locations are equal when their ids are equal.
 */
public class LocationInfo {
    public String id;
    public String flag;
    public String name;
    public String serverInfo;
    public int serverStatus;

    public LocationInfo() {
    }

    public LocationInfo(JSONObject json) {
        this.id = StringUtils.optString(json, "id");
        this.flag = StringUtils.optString(json, "flag");
        this.name = StringUtils.optString(json, "name");
        this.serverInfo = StringUtils.optString(json, "serverInfo");
        // optInt gives 0 when serverStatus is missing or is not a number.
        this.serverStatus = json.optInt("serverStatus");
    }

    /**
     * The location as JSON, or null if it cannot be written.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("flag", flag);
            json.put("name", name);
            json.put("serverInfo", serverInfo);
            json.put("serverStatus", serverStatus);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            // On a failed put the caller gets null rather than a partly filled object.
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocationInfo)) {
            return false;
        }
        // Only the ids are compared, so two locations with null ids count as equal.
        return Objects.equals(id, ((LocationInfo) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same id gives the same hash, and a null id hashes to 0.
        return Objects.hashCode(id);
    }
}
