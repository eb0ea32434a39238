package unnamed;

import java.util.List;

/**
 * The /api/acquire.json reply. gatewayGroups and gateways name the same list, and enableDebug and
 * debugEnabled the same flag: ApiClient.parseResponse sets both.
 */
public class AcquireConfig {
    public List<GatewayGroup> gatewayGroups;
    public List<GatewayGroup> gateways;
    public boolean enableDebug;
    public boolean debugEnabled;
    public String geo;
    public String userIp;
    public UserInfo user;
}
