package unnamed;

import org.json.JSONObject;

import java.util.List;

/**
 * The /api/speedTestData.json reply (speedTests) and each of its entries (host, url).
 */
public class SpeedTestData {
    public List<SpeedTestData> speedTests;
    public String host;
    public String url;

    public SpeedTestData() {
    }

    public SpeedTestData(JSONObject json) {
        this.host = StringUtils.optString(json, "host");
        this.url = StringUtils.optString(json, "url");
    }
}
