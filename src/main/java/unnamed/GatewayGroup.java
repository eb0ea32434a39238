package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A group of gateways from /api/acquire.json. JSON keys:
 * <ul>
 * <li>gateways: array of gateway objects (see GatewayVo)</li>
 * <li>limit: how many of the fastest gateways of the group to try (default: all)</li>
 * <li>template: config text for the group's gateways; each gateway's replacements fill it in</li>
 * <li>groupName, groupRemark</li>
 * </ul>
 */
public class GatewayGroup {
    public final ArrayList<GatewayVo> gateways = new ArrayList<>();
    public int limit;
    public String template;
    public String groupName;
    public String groupRemark;

    public GatewayGroup(JSONObject json) {
        JSONArray array = json.optJSONArray("gateways");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    gateways.add(new GatewayVo(item));
                }
            }
        }
        this.limit = json.optInt("limit", gateways.size());
        this.template = StringUtils.optString(json, "template");
        this.groupName = StringUtils.optString(json, "groupName");
        this.groupRemark = StringUtils.optString(json, "groupRemark");
    }
}
