/*
 * Checks ApiClient and its data types directly. parseResponse turns hand-written replies into each
 * path's data class. A live postWithBackup walks the address list of an ApiRequest against a local
 * ApiServer. MainActivity.updateLocationList runs inside a launched Device, and MainActivity.isVip
 * is fed UserInfo objects built from JSON. Only the address test and the location-list test start
 * a server, and each stops its server or Device in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lantelor.supervpnpayment.Device;
import com.lantelor.supervpnpayment.R;
import com.lantelor.supervpnpayment.activity.MainActivity;

import unnamed.stub.ApiServer;

/**
 * The rules the first start and the location list rest on: parseResponse for each path's data,
 * failure replies, the address list of a request, the encrypted exchange with the server,
 * updateLocationList and isVip.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

    /**
     * Only the path is set on the request, and it is what selects the data class in these checks.
     */
    private static ApiResponse parse(String path, String json) throws Exception {
        ApiRequest request = new ApiRequest();
        request.path = path;
        return ApiClient.parseResponse(request, json);
    }

    private static List<String> ids(List<?> locations) {
        List<String> ids = new ArrayList<>();
        for (Object location : locations) {
            ids.add(((LocationInfo) location).id);
        }
        return ids;
    }

    /**
     * Binds port 0 so the system picks a free port, then closes the socket on return, leaving a
     * port with no listener, where connections are refused.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void parseResponseBuildsEachPathsData() throws Exception {
        String user = "{\"username\":\"u1\",\"password\":\"p1\",\"vipType\":1}";
        // Status 1 counts as success; data holds the user plus the splash, ad timing and product
        // fields.
        ApiResponse register = parse("/api/register.json", "{\"status\":1,\"msg\":\"\",\"data\":{\"user\":" + user
                + ",\"splashAd\":true,\"splashTime\":2000,\"fullGapTime\":60000,\"subsSku\":\"vip_m\","
                + "\"products\":[{\"productId\":\"vip_m\",\"price\":\"$1\",\"days\":30}]}}");
        assertTrue(register.isSuccess());
        RegisterConfig config = (RegisterConfig) register.data;
        assertEquals("u1", config.user.username);
        assertEquals(1, config.user.vipType);
        assertTrue(config.splashAd);
        assertEquals(2000, config.splashTime);
        // fullGapTime is read as a long, hence 60000L.
        assertEquals(60000L, config.fullGapTime);
        assertEquals("vip_m", config.subsSku);
        assertEquals(30, config.products.get(0).days);

        // The second location gives only id and name, while the first also carries flag,
        // serverInfo and serverStatus.
        LocationConfig locations = (LocationConfig) parse("/api/location.json", "{\"status\":1,\"data\":{\"user\":" + user
                + ",\"locations\":[{\"id\":\"us\",\"name\":\"United States\",\"flag\":\"us\",\"serverInfo\":\"Free\","
                + "\"serverStatus\":1},{\"id\":\"de\",\"name\":\"Germany\"}],\"version\":{\"versionCode\":9,"
                + "\"forceUpdate\":true},\"notice\":\"Hi\",\"adTitle\":\"T\",\"adLink\":\"L\",\"proxySelf\":true}}").data;
        assertEquals("u1", locations.user.username);
        assertEquals(List.of("us", "de"), ids(locations.locations));
        assertEquals("United States", locations.locations.get(0).name);
        assertEquals(1, locations.locations.get(0).serverStatus);
        assertEquals(9, locations.version.versionCode);
        assertTrue(locations.version.forceUpdate);
        assertEquals("Hi", locations.notice);
        assertEquals("T", locations.adTitle);
        assertTrue(locations.proxySelf);

        AcquireConfig acquire = (AcquireConfig) parse("/api/acquire.json", "{\"status\":1,\"data\":{\"enableDebug\":true,"
                + "\"geo\":\"US\",\"gatewayGroups\":[{\"groupName\":\"g\",\"template\":\"port @P\",\"gateways\":"
                + "[{\"type\":4,\"host\":\"127.0.0.1\",\"port\":443,\"replacements\":{\"@P\":\"1080\"},\"config\":\"c\"}]}]}}").data;
        // gateways and gatewayGroups are the same list object, and enableDebug and debugEnabled
        // carry the same flag.
        assertSame(acquire.gatewayGroups, acquire.gateways);
        assertTrue(acquire.enableDebug && acquire.debugEnabled);
        GatewayGroup group = acquire.gateways.get(0);
        assertEquals("port @P", group.template);
        // The reply has no limit field, yet the group comes back with limit 1.
        assertEquals(1, group.limit);
        GatewayVo gateway = group.gateways.get(0);
        assertEquals(Integer.valueOf(4), gateway.type);
        assertEquals(443, gateway.port);
        // The replacements object becomes the variables map (@P to 1080), and config is read into
        // resolvedConfig.
        assertEquals("1080", gateway.variables.get("@P"));
        assertEquals("c", gateway.resolvedConfig);
        assertEquals("Q", ((FaqContent) parse("/api/faq.json", "{\"status\":1,\"data\":{\"content\":\"Q\"}}").data).content);

        // For these two paths data is the user object itself, with no wrapper around it.
        for (String path : new String[] {"/api/googleSignIn.json", "/api/payment/applyGooglePayment.json"}) {
            assertEquals("u1", ((UserInfo) parse(path, "{\"status\":1,\"data\":" + user + "}").data).username);
        }
    }

    /**
     * urls: the API address, then each saved gateway (a whole URL or a host), each joined with
     * the path; a real request goes on past the addresses that refuse and comes back decrypted.
     */
    @Test
    public void requestTriesEachAddressAndTalksToServerEncrypted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take a free port, which getPort reports; it uses the same api_key
        // string as the app.
        ApiServer server = new ApiServer(0, app.getString(R.string.api_key));
        server.start();
        try {
            int closed1 = closedPort();
            int closed2 = closedPort();
            AppConfig.getInstance(app).prefs.edit().putString("KEY_API_GATEWAY",
                    "http://127.0.0.1:" + closed2 + "/api/acquire.json, 127.0.0.1:" + server.getPort()).commit();
            ApiRequest request = new ApiRequest();
            // The trailing slash here and the path's leading slash join as a single slash.
            request.baseUrl = "http://127.0.0.1:" + closed1 + "/";
            request.path = "/api/register.json";
            request.addParam("deviceId", "dev-1");
            assertEquals(List.of("http://127.0.0.1:" + closed1 + "/api/register.json",
                    "http://127.0.0.1:" + closed2 + "/api/register.json",
                    "127.0.0.1:" + server.getPort() + "/api/register.json"), new ArrayList<>(request.urls));

            // Tries the addresses in order and returns the reply of the one that answered, as JSON
            // text.
            String reply = ApiClient.postWithBackup(request);
            // A refused base address lands in failedUrls and a refused gateway in failedGateways,
            // while the answering third address is not in failedUrls.
            assertTrue(request.failedUrls.contains(request.urls.get(0)));
            assertTrue(request.failedGateways.contains(request.urls.get(1)));
            assertFalse(request.failedUrls.contains(request.urls.get(2)));
            // The server read the deviceId parameter, so the request body reached it in a form it
            // could decode.
            assertEquals("dev-1", server.requests.get(0).params.getString("deviceId"));
            RegisterConfig config = (RegisterConfig) ApiClient.parseResponse(request, reply).data;
            assertTrue(server.users.containsKey(config.user.username));
            assertEquals(1, new JSONObject(reply).getInt("status"));
        } finally {
            server.stop();
        }
    }

    /** A second location reply updates the entries the list already holds, in the new order. */
    @Test
    public void updateLocationListKeepsExistingObjects() throws Exception {
        Device device = new Device();
        try {
            device.launch();
            assertTrue(device.runUntil(() -> device.top() instanceof MainActivity
                    && device.top().findViewById(R.id.main_wrapper).getVisibility() == View.VISIBLE, 5000));
            MainActivity main = (MainActivity) device.top();
            LocationInfo germany = (LocationInfo) main.locationList.get(1);
            assertEquals("de", germany.id);

            // The next reply puts de first with a new name and the VIP flag, adds fr and drops us.
            device.server.locations.clear();
            device.server.locations.add(new ApiServer.Location("de", "Germany West", "de", true));
            device.server.locations.add(new ApiServer.Location("fr", "France", "fr", false));
            // The wait ends once fr sits at index 1, the sign that the new list has been applied.
            main.fetchLocations(false);
            assertTrue(device.runUntil(() -> main.locationList.size() == 2
                    && ((LocationInfo) main.locationList.get(1)).id.equals("fr"), 5000));
            // The earlier Germany object is reused at its new index and its fields are
            // overwritten, the true flag showing as serverInfo VIP.
            assertSame(germany, main.locationList.get(0));
            assertEquals("Germany West", germany.name);
            assertEquals("VIP", germany.serverInfo);
            // appStorage also keeps the new order.
            assertEquals(List.of("de", "fr"), ids(main.appStorage.getLocations()));

            // an empty reply leaves the stored list for the next start
            main.updateLocationList(new ArrayList<>());
            assertEquals(List.of("de", "fr"), ids(main.appStorage.getLocations()));
        } finally {
            device.stop();
        }
    }

    private static UserInfo user(String json) throws Exception {
        return new UserInfo(new JSONObject(json));
    }

    @Test
    public void isVipByType() throws Exception {
        // vipType 1 counts as VIP with no other field.
        assertTrue(MainActivity.isVip(user("{\"vipType\":1}")));
        // type 0: paid time left, or before the expire time; a purchase record (vipInfo) is needed
        assertTrue(MainActivity.isVip(user("{\"vipType\":0,\"vipInfo\":{},\"vipEndTime\":200,\"serverTime\":100}")));
        // vipEndTime 50 is before serverTime 100, but expireTime 160 is after it, so this user is
        // still VIP.
        assertTrue(MainActivity.isVip(user("{\"vipType\":0,\"vipInfo\":{},\"vipEndTime\":50,\"serverTime\":100,"
                + "\"expireTime\":160}")));
        // expireTime equal to serverTime (100) is not VIP: the expire time must be strictly later.
        assertFalse(MainActivity.isVip(user("{\"vipType\":0,\"vipInfo\":{},\"vipEndTime\":50,\"serverTime\":100,"
                + "\"expireTime\":100}")));
        // Without vipInfo, time left (vipEndTime 200 against serverTime 100) does not make type 0
        // VIP.
        assertFalse(MainActivity.isVip(user("{\"vipType\":0,\"vipEndTime\":200,\"serverTime\":100}")));
        // type 2 (trial) is not VIP here, even before its expire time
        assertFalse(MainActivity.isVip(user("{\"vipType\":2,\"serverTime\":100,\"expireTime\":500}")));
    }
}
