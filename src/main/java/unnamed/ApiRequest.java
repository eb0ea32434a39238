package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One API call: baseUrl (the API address setting) + path, and params sent as one JSON object.
 * <p>
 * urls holds the whole addresses ApiClient.postEncrypted tries, in order: baseUrl joined with path,
 * then each API gateway saved in AppConfig (KEY_API_GATEWAY) joined with path. It is worked out
 * when read, so it follows baseUrl and path as they are set. ApiClient.postWithBackup may replace it.
 * failedUrls and failedGateways are the same list: the addresses that failed.
 */
public class ApiRequest {
    public String baseUrl;
    public String path;
    public final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    public List<String> urls = new AbstractList<String>() {
        @Override
        public String get(int index) {
            return buildUrls().get(index);
        }

        @Override
        public int size() {
            return buildUrls().size();
        }
    };
    public final List<String> failedUrls = Collections.synchronizedList(new ArrayList<>());
    public final List<String> failedGateways = failedUrls;

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    /**
     * The params as a JSON object text, in the order they were added; null values are left out.
     */
    public String body() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String fullUrl() {
        return join(baseUrl);
    }

    private List<String> buildUrls() {
        List<String> list = new ArrayList<>();
        if (StringUtils.hasText(baseUrl)) {
            list.add(fullUrl());
        }
        AppConfig config = AppConfig.instance;
        if (config != null) {
            for (String gateway : config.getSavedGateways()) {
                String url = join(serverOf(gateway));
                if (!list.contains(url)) {
                    list.add(url);
                }
            }
        }
        return list;
    }

    /**
     * A saved entry is a host, or (when CharonVpnService stores failed addresses) a whole URL, of
     * which only the scheme and authority name the server.
     */
    private static String serverOf(String entry) {
        try {
            URI uri = new URI(entry.trim());
            if (uri.getScheme() != null && uri.getRawAuthority() != null) {
                return uri.getScheme() + "://" + uri.getRawAuthority();
            }
        } catch (Exception ignored) {
            // a plain host
        }
        return entry.trim();
    }

    private String join(String server) {
        String base = server == null ? "" : server;
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String p = path == null ? "" : path;
        if (p.length() > 0 && !p.startsWith("/")) {
            p = "/" + p;
        }
        return base + p;
    }
}
