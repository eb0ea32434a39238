// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): the tun inbound's settings handed to
// PlatformInterface.openTun. Each getter returns a fresh single-pass iterator.
package org.novabox.libbox;

import java.util.ArrayList;
import java.util.List;

public class TunOptions {
    public int mtu;
    public boolean autoRoute;
    public final List<RoutePrefix> inet4Address = new ArrayList<>();
    public final List<RoutePrefix> inet6Address = new ArrayList<>();
    public final List<RoutePrefix> inet4RouteAddress = new ArrayList<>();
    public final List<RoutePrefix> inet6RouteAddress = new ArrayList<>();
    public final List<RoutePrefix> inet4RouteExcludeAddress = new ArrayList<>();
    public final List<RoutePrefix> inet6RouteExcludeAddress = new ArrayList<>();
    public final List<String> dnsServerAddress = new ArrayList<>();

    public int getMTU() {
        return mtu;
    }

    public boolean getAutoRoute() {
        return autoRoute;
    }

    public RoutePrefixIterator getInet4Address() {
        return prefixes(inet4Address);
    }

    public RoutePrefixIterator getInet6Address() {
        return prefixes(inet6Address);
    }

    public RoutePrefixIterator getInet4RouteAddress() {
        return prefixes(inet4RouteAddress);
    }

    public RoutePrefixIterator getInet6RouteAddress() {
        return prefixes(inet6RouteAddress);
    }

    public RoutePrefixIterator getInet4RouteExcludeAddress() {
        return prefixes(inet4RouteExcludeAddress);
    }

    public RoutePrefixIterator getInet6RouteExcludeAddress() {
        return prefixes(inet6RouteExcludeAddress);
    }

    public StringIterator getDNSServerAddress() {
        return new StringIterator() {
            int i = 0;
            public boolean hasNext() { return i < dnsServerAddress.size(); }
            public String next() { return dnsServerAddress.get(i++); }
            public int len() { return dnsServerAddress.size(); }
        };
    }

    private static RoutePrefixIterator prefixes(List<RoutePrefix> list) {
        return new RoutePrefixIterator() {
            int i = 0;
            public boolean hasNext() { return i < list.size(); }
            public RoutePrefix next() { return list.get(i++); }
        };
    }
}
