package unnamed;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Checks that a freshly started sing-box session carries traffic: an HTTP GET of the gateway's
 * check URL through the session's local SOCKS inbound. Any HTTP answer counts as reachable; a
 * failed connect, a timeout or no URL counts as not.
 */
public class NetworkChecker {
    private static final int TIMEOUT_MILLIS = 5000;

    public static boolean checkNetwork(int socksPort, String host, String url) {
        if (url == null || url.trim().isEmpty()) {
            AppLogger.log("network check: no url for " + host);
            return false;
        }
        HttpURLConnection connection = null;
        try {
            Proxy proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", socksPort));
            connection = (HttpURLConnection) new URL(url.trim()).openConnection(proxy);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            AppLogger.log("network check " + host + ": " + url + " -> " + code);
            return code > 0;
        } catch (Exception e) {
            AppLogger.log("network check " + host + " failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
