package unnamed;

import android.net.IpPrefix;

import java.net.InetAddress;

/**
 * Builds an IpPrefix for VpnService.Builder.excludeRoute, which exists from API 33, where the
 * IpPrefix constructor is public too.
 */
public class IpPrefixFactory {
    public static IpPrefix create(InetAddress address, int prefixLength) {
        return new IpPrefix(address, prefixLength);
    }
}
