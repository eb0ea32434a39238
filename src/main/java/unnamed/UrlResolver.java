package unnamed;

public class UrlResolver {

    /**
     * Gives an address a scheme: a bare IP or host (as a DNS answer gives it), optionally with a port
     * or path, becomes "http://" + address. A full URL passes through.
     */
    public static String resolve(String url) {
        String address = url == null ? "" : url.trim();
        if (address.contains("://")) {
            return address;
        }
        return "http://" + address;
    }
}
