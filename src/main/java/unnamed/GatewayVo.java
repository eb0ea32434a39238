package unnamed;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One gateway from /api/acquire.json. JSON keys:
 * <ul>
 * <li>type: 0, 1 UDP (IKEv2, native library), 2, 3 TCP, 4 and up sing-box</li>
 * <li>host, port</li>
 * <li>url: the address a sing-box gateway is checked with, through its SOCKS inbound</li>
 * <li>replacements: object of placeholder to value, e.g. {"@SOCKS_PORT": "10808"}; they fill the
 * group's template, and "@SOCKS_PORT" is the SOCKS inbound port of a sing-box config</li>
 * <li>config: the gateway's own config text, if the group has no template</li>
 * <li>certAlias: the gateway's CA certificate (PEM text)</li>
 * </ul>
 * groupName and groupRemark come from the group. replacements and variables are the same map.
 * resolvedConfig starts as config; CharonVpnService writes the filled-in template into it.
 */
public class GatewayVo {
    public Integer type;
    public String host;
    public int port;
    public String url;
    public final Map<String, String> replacements = new LinkedHashMap<>();
    public final Map<String, String> variables = replacements;
    public String config;
    public String resolvedConfig;
    public String certAlias;
    public String groupName;
    public String groupRemark;
    public long speed;

    public GatewayVo(JSONObject json) {
        this.type = json.isNull("type") ? null : json.optInt("type");
        this.host = StringUtils.optString(json, "host");
        this.port = json.optInt("port");
        this.url = StringUtils.optString(json, "url");
        JSONObject map = json.optJSONObject("replacements");
        if (map != null) {
            Iterator<String> keys = map.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                replacements.put(key, map.optString(key));
            }
        }
        this.config = StringUtils.optString(json, "config");
        this.resolvedConfig = this.config;
        this.certAlias = StringUtils.optString(json, "certAlias");
    }
}
