/*
 * Connects the libbox engine to Android by reporting the device's networks, keeping the engine's
 * own sockets out of the VPN, finding which app owns a connection, and building the TUN device
 * with VpnService.Builder. openTun turns TunOptions into builder addresses, routes, excluded
 * routes and DNS servers, then lets the injected AppAllowConfigJob adjust the builder before
 * establishing the interface. The descriptor is kept in the tun field until closeTun or the next
 * openTun replaces it. getInterfaces joins ConnectivityManager networks with java.net interfaces
 * by name and returns them through small list-backed iterators. Optional engine features such as
 * shell, bridge, auto redirect and neighbor monitoring get fixed values, empty bodies or
 * UnsupportedOperationException.
 */
package com.lantelor.supervpnpayment.logic.singbox;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.IpPrefix;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.net.VpnService;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;
import android.util.Log;

import com.lantelor.supervpnpayment.activity.ExApplication;
import com.lantelor.supervpnpayment.data.VpnProfile;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.novabox.libbox.AutoRedirectHandler;
import org.novabox.libbox.AutoRedirectSession;
import org.novabox.libbox.BridgeOptions;
import org.novabox.libbox.BridgeSession;
import org.novabox.libbox.ConnectionOwner;
import org.novabox.libbox.InterfaceUpdateListener;
import org.novabox.libbox.LocalDNSTransport;
import org.novabox.libbox.NeighborUpdateListener;
import org.novabox.libbox.NetworkInterface;
import org.novabox.libbox.NetworkInterfaceIterator;
import org.novabox.libbox.Notification;
import org.novabox.libbox.PlatformInterface;
import org.novabox.libbox.PlatformUser;
import org.novabox.libbox.RoutePrefix;
import org.novabox.libbox.RoutePrefixIterator;
import org.novabox.libbox.ShellSession;
import org.novabox.libbox.StringIterator;
import org.novabox.libbox.TunOptions;
import org.novabox.libbox.WIFIState;

import unnamed.AppLogger;
import unnamed.ErrorLogger;
import unnamed.IpPrefixFactory;

public final class AndroidPlatformInterface implements PlatformInterface {

    private static final String TAG = "AndroidPlatform";
    private final VpnService service;
    private final VpnProfile vpnProfile;
    /**
     * Descriptor of the currently established TUN interface, or null; it is only written inside
     * the synchronized openTun and closeTun.
     */
    private ParcelFileDescriptor tun;

    /**
     * Optional hook that receives the builder just before establish, for example to add per-app
     * rules; null means no extra configuration.
     */
    private AppAllowConfigJob appAllowConfigJob;

    public AndroidPlatformInterface(VpnService service, VpnProfile vpnProfile, AppAllowConfigJob appAllowConfigJob) {
        this.service = service;
        this.vpnProfile = vpnProfile;
        this.appAllowConfigJob = appAllowConfigJob;
    }

    /**
     * Returning true makes the engine hand its sockets to autoDetectInterfaceControl so each one
     * can be passed to VpnService.protect.
     */
    @Override
    public boolean usePlatformAutoDetectInterfaceControl() {
        return true;
    }

    /**
     * A protected socket sends its traffic around the TUN interface, so the engine's own outbound
     * connections do not loop back into the VPN; a false result is only logged and the socket is
     * still used.
     */
    @Override
    public void autoDetectInterfaceControl(int fd) {
        if (!service.protect(fd)) {
            Log.w(TAG, "VpnService.protect(fd) returned false for " + fd);
        }
    }

    @Override
    public void startDefaultInterfaceMonitor(InterfaceUpdateListener listener) {
        DefaultNetworkMonitor.setListener(listener);
    }

    /**
     * The stored listener is cleared with null whichever listener is passed in.
     */
    @Override
    public void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener) {
        DefaultNetworkMonitor.setListener(null);
    }

    /**
     * Builds one libbox interface per ConnectivityManager network from its LinkProperties and
     * capabilities, then fills index, MTU, addresses and flags from the java.net interface with
     * the same name. Networks without link properties, capabilities or a matching java.net
     * interface are skipped, so the result can be empty. SocketException comes from enumerating
     * the java.net interfaces.
     */
    @Override
    public NetworkInterfaceIterator getInterfaces() throws SocketException {
        AppLogger.log("getInterfaces...");
        ConnectivityManager connectivityManager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Enumerated once, then searched by name for each network instead of enumerating again
        // inside the loop.
        List<java.net.NetworkInterface> networkInterfaces = Collections.list(java.net.NetworkInterface.getNetworkInterfaces());
        ArrayList<NetworkInterface> interfacesList = new ArrayList<>();
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkInterface boxInterface = new NetworkInterface();
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            if (linkProperties == null) continue;
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities == null) continue;

            boxInterface.setName(linkProperties.getInterfaceName());

            java.net.NetworkInterface networkInterface = null;
            for (java.net.NetworkInterface ni : networkInterfaces) {
                if (ni.getName().equals(boxInterface.getName())) {
                    networkInterface = ni;
                    break;
                }
            }
            if (networkInterface == null) continue;

            List<InetAddress> dnsAddresses = linkProperties.getDnsServers();
            ArrayList<String> dnsServerList = new ArrayList<>();

            if (dnsAddresses != null) {
                for (InetAddress address : dnsAddresses) {
                    if (address != null && address.getHostAddress() != null) {
                        dnsServerList.add(address.getHostAddress());
                    }
                }
            }
            boxInterface.setDNSServer(strings(dnsServerList));

            ArrayList<String> dnsSearchList = new ArrayList<>();
            String domains = linkProperties.getDomains();
            if (domains != null) {
                // The domains string is split on single spaces, so a doubled space yields an empty
                // token, which the isEmpty check drops.
                for (String domain : domains.split(" ")) {
                    if (!domain.isEmpty()) {
                        dnsSearchList.add(domain);
                    }
                }
            }
            boxInterface.setDNSSearchDomain(strings(dnsSearchList));

            List<RouteInfo> routeInfo = linkProperties.getRoutes();
            ArrayList<String> gateways = new ArrayList<>();
            if (routeInfo != null) {
                for (RouteInfo route : routeInfo) {
                    if (route.getDestination().getPrefixLength() != 0) continue;
                    InetAddress address = route.getGateway();
                    if (address == null) continue;
                    if (address.isAnyLocalAddress()) continue;
                    String gateway = address.getHostAddress();
                    if (gateway == null) continue;
                    gateways.add(gateway);
                }
            }
            boxInterface.setGateway(strings(gateways));

            // libbox interface types: 0 = WiFi, 1 = cellular, 2 = ethernet
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                boxInterface.setType(0);
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                boxInterface.setType(1);
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                boxInterface.setType(2);
            } else {
                // A network with none of the three transports, for example Bluetooth or VPN, is
                // also reported as cellular.
                boxInterface.setType(1);
            }

            boxInterface.setIndex(networkInterface.getIndex());
            // getMTU can throw; the failure is logged, the MTU stays unset and the interface is
            // still added.
            try {
                boxInterface.setMTU(networkInterface.getMTU());
            } catch (Exception e) {
                AppLogger.log("failed to get mtu for interface " + boxInterface.getName());
                AppLogger.logException(e);
            }

            List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
            ArrayList<String> addressList = new ArrayList<>();

            if (interfaceAddresses != null) {
                for (InterfaceAddress address : interfaceAddresses) {
                    addressList.add(toPrefix(address));
                }
            }
            boxInterface.setAddresses(strings(addressList));

            // IFF_UP and IFF_RUNNING come from the INTERNET capability, not from the kernel link
            // state, so a network without internet access is reported as down.
            int flags = 0;
            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                flags |= OsConstants.IFF_UP | OsConstants.IFF_RUNNING;
            }
            if (networkInterface.isLoopback()) {
                flags |= OsConstants.IFF_LOOPBACK;
            }
            if (networkInterface.isPointToPoint()) {
                flags |= OsConstants.IFF_POINTOPOINT;
            }
            // supportsMulticast can throw SocketException, in which case the multicast flag is
            // simply left off.
            try {
                if (networkInterface.supportsMulticast()) {
                    flags |= OsConstants.IFF_MULTICAST;
                }
            } catch (Exception ignored) {

            }
            boxInterface.setFlags(flags);

            // A network counts as metered unless it carries NOT_METERED.
            boxInterface.setMetered(!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));
            interfacesList.add(boxInterface);
            AppLogger.log("interface: " + boxInterface.getName());
        }
        return networkInterfaces(interfacesList);
    }

    @Override
    public boolean underNetworkExtension() {
        return false;
    }

    @Override
    public boolean includeAllNetworks() {
        return false;
    }

    @Override
    public void clearDNSCache() {
    }

    /**
     * The WifiManager is created lazily and cached in ExApplication under a lock on that class, so
     * concurrent callers share one instance. Returns null when there is no connection info, and
     * empty name and BSSID when the SSID is null or the "<unknown ssid>" placeholder Android
     * reports when the name is unavailable.
     */
    @Override
    public WIFIState readWIFIState() {
        WifiManager wifiManager;
        synchronized (ExApplication.class) {
            if (ExApplication.wifiManager == null) {
                ExApplication.wifiManager = (WifiManager) ExApplication.appContext.getSystemService(Context.WIFI_SERVICE);
            }
            wifiManager = ExApplication.wifiManager;
        }
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo == null) {
            return null;
        }
        String ssid = connectionInfo.getSSID();
        if (ssid != null && !ssid.equals("<unknown ssid>")) {
            // strip the surrounding quotes Android puts around UTF-8 SSIDs
            String name = ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
            return new WIFIState(name, connectionInfo.getBSSID());
        }
        return new WIFIState("", "");
    }

    /**
     * True below Android 10, where ConnectivityManager.getConnectionOwnerUid, used by
     * findConnectionOwner, is not available.
     */
    @Override
    public boolean useProcFS() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * Resolves the socket tuple to a UID and then to package names. INVALID_UID becomes an
     * IllegalStateException, and every exception is logged to both logcat and stderr before being
     * rethrown to the caller.
     */
    @Override
    public ConnectionOwner findConnectionOwner(int ipProtocol, String sourceAddress, int sourcePort, String destinationAddress, int destinationPort) {
        try {
            ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
            int uid = cm.getConnectionOwnerUid(ipProtocol, new InetSocketAddress(sourceAddress, sourcePort), new InetSocketAddress(destinationAddress, destinationPort));
            if (uid == android.os.Process.INVALID_UID) throw new IllegalStateException("android: connection owner not found");

            PackageManager pm = service.getPackageManager();
            String[] packages = pm.getPackagesForUid(uid);
            // A shared UID maps to several packages; only the first becomes the user name, empty
            // when there are none, while all of them go into the package name list.
            String packageName = (packages == null || packages.length <= 0) ? "" : packages[0];

            ConnectionOwner owner = new ConnectionOwner();
            owner.setUserId(uid);
            owner.setUserName(packageName);
            owner.setAndroidPackageNames(strings(packages != null ? Arrays.asList(packages) : Collections.emptyList()));
            return owner;
        } catch (Exception e) {
            Log.e("PlatformInterface", "getConnectionOwnerUid", e);
            e.printStackTrace(System.err);
            throw e;
        }
    }

    @Override
    public void startNeighborMonitor(NeighborUpdateListener listener) { }

    @Override
    public void closeNeighborMonitor(NeighborUpdateListener listener) { }

    @Override
    public void registerMyInterface(String name) {
        Log.d(TAG, "registerMyInterface: " + name);
    }

    @Override
    public void sendNotification(Notification notification) {
        Log.d(TAG, "notification: " + notification.getTitle());
    }

    @Override
    public boolean usePlatformAutoRedirect() {
        return false;
    }

    @Override
    public AutoRedirectSession createAutoRedirect(byte[] rawRules, AutoRedirectHandler handler) {
        throw new UnsupportedOperationException("Auto redirect is not implemented");
    }

    @Override
    public boolean usePlatformBridge() {
        return false;
    }

    @Override
    public LocalDNSTransport localDNSTransport() {
        return null;
    }

    @Override
    public boolean usePlatformShell() {
        return false;
    }

    @Override
    public BridgeSession createBridge(BridgeOptions options) {
        throw new UnsupportedOperationException("Bridge is not implemented");
    }

    @Override
    public void checkPlatformShell() {
    }

    @Override
    public ShellSession openShellSession(PlatformUser user, String command, StringIterator environ, String term, int rows, int cols) {
        throw new UnsupportedOperationException("Shell is not implemented");
    }

    @Override
    public String lookupSFTPServer() {
        return "";
    }

    @Override
    public PlatformUser lookupUser(String username) {
        return null;
    }

    @Override
    public String readSystemSSHHostKey() {
        return "";
    }

    @Override
    public String tailscaleHostname() {
        return "";
    }

    @Override
    public void cancelNotification(String id, int noticeId) { }

    /**
     * Supplied through the constructor and called by openTun after addresses, routes and DNS are
     * set and before establish, so its builder changes apply to the new interface.
     */
    public interface AppAllowConfigJob {
        void config(VpnService.Builder builder);
    }

    /**
     * Closes any previous TUN first, so this object holds at most one descriptor. Returns the raw
     * fd while the ParcelFileDescriptor stays owned here until closeTun. When establish returns
     * null, which happens for example if the VPN permission has not been granted, an
     * IllegalStateException is thrown.
     */
    @Override
    public synchronized int openTun(TunOptions opts) {
        closeTun();
        VpnService.Builder b = service.new Builder();
        b.setSession(vpnProfile.getName());

        int mtu = opts.getMTU();
        // An MTU of 0 or below in the options falls back to 1500.
        b.setMtu(mtu >0 ? mtu : 1500);

        addPrefixes(b, opts.getInet4Address(),false);
        addPrefixes(b, opts.getInet6Address(),true);

        // hasRoutes records whether the options supplied at least one explicit IPv4 or IPv6 route.
        boolean hasRoutes = false;
        hasRoutes |= addRoutes(b,opts.getInet4RouteAddress());
        hasRoutes |= addRoutes(b,opts.getInet6RouteAddress());

        // Builder.excludeRoute exists only from Android 13, so on older versions the exclude lists
        // are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            addExcludedRoutes(b, opts.getInet4RouteExcludeAddress());
            addExcludedRoutes(b, opts.getInet6RouteExcludeAddress());
        }

        if (!hasRoutes && opts.getAutoRoute()) {
            b.addRoute("0.0.0.0", 0);
            b.addRoute("::", 0);
        }

        StringIterator dnsIt = opts.getDNSServerAddress();
        while (dnsIt != null && dnsIt.hasNext()) {
            String d = dnsIt.next();
            if (d != null && !d.trim().isEmpty()) b.addDnsServer(d.trim());
        }


        if (appAllowConfigJob != null) {
            appAllowConfigJob.config(b);
        }

        // Builder.setMetered needs Android 10. The VPN is marked unmetered only when the active
        // underlying network is unmetered; otherwise the builder keeps its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network net = cm == null ? null : cm.getActiveNetwork();
            NetworkCapabilities nc = (cm == null || net == null) ? null : cm.getNetworkCapabilities(net);
            if (nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                b.setMetered(false);
            }
        }

        tun = b.establish();
        if (tun == null) throw new IllegalStateException("VpnService.Builder.establish() returned null");
        return tun.getFd();
    }

    /**
     * Does nothing when no TUN is held. A close failure is logged and the field is cleared anyway,
     * so the next openTun starts fresh.
     */
    public synchronized void closeTun() {
        if (tun != null) {
            try {
                tun.close();
            } catch (Exception e) {
                Log.w(TAG, "close TUN", e);
            }
            tun = null;
        }
    }

    /**
     * Adds each prefix as an interface address, skipping null items and empty addresses. An
     * address the builder rejects throws IllegalArgumentException, which propagates out of
     * openTun.
     */
    private static void addPrefixes(VpnService.Builder b, RoutePrefixIterator it,boolean inet6) {
        while (it != null && it.hasNext()) {
            RoutePrefix p = it.next();
            if (p == null) continue;
            String addr = p.address();
            int prefix = p.prefix();
            if (addr == null || addr.isEmpty()) continue;
            b.addAddress(addr, prefix);
        }
    }
    private static boolean addRoutes(VpnService.Builder b, RoutePrefixIterator it) {
        boolean any = false;
        while (it != null && it.hasNext()) {
            RoutePrefix p = it.next();
            if (p == null) continue;
            String addr = p.address();
            int prefix = p.prefix();
            if (addr == null || addr.isEmpty()) continue;
            b.addRoute(addr, prefix);
            any = true;
        }
        return any;
    }

    /**
     * Uses the prefix's string form and parses it into an IpPrefix. Entries that fail with
     * IllegalArgumentException are logged and skipped, so one bad entry does not abort openTun.
     */
    private static void addExcludedRoutes(VpnService.Builder b, RoutePrefixIterator it) {
        while (it != null && it.hasNext()) {
            RoutePrefix p = it.next();
            if (p == null) continue;
            String prefixStr = p.string();
            if (prefixStr == null || prefixStr.isEmpty()) continue;
            try {
                b.excludeRoute(parseIpPrefix(prefixStr));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Invalid excluded route: " + prefixStr, e);
            }
        }
    }

    private static IpPrefix parseIpPrefix(String cidr) {
        try {
            String[] parts = cidr.split("/");
            if (parts.length != 2) throw new IllegalArgumentException("Invalid CIDR format: " + cidr);
            InetAddress ip = InetAddress.getByName(parts[0]);
            int prefix = Integer.parseInt(parts[1]);

            return IpPrefixFactory.create(ip, prefix);
        } catch (UnknownHostException e) {
            ErrorLogger.log("Invalid IP address", e);
            return null;
        }
    }
    /**
     * Exposes the list to libbox by index without copying it, so the list must not change while it
     * is iterated; len reports the full size whatever the position.
     */
    private static StringIterator strings(List<String> list) {
        return new StringIterator() {
            int i = 0;
            public boolean hasNext() { return i < list.size(); }
            public String next() { return list.get(i++); }
            public int len() { return list.size(); }
        };
    }

    /**
     * Same index-based wrapper for interfaces, without a len method.
     */
    private static NetworkInterfaceIterator networkInterfaces(List<NetworkInterface> list) {
        return new NetworkInterfaceIterator() {
            int i = 0;
            public boolean hasNext() { return i < list.size(); }
            public NetworkInterface next() { return list.get(i++); }
        };
    }
    private String toPrefix(InterfaceAddress address) {
        InetAddress inetAddress = address.getAddress();
        short prefix = address.getNetworkPrefixLength();

        if (inetAddress instanceof Inet6Address) {
            try {
                String hostAddress = InetAddress.getByAddress(inetAddress.getAddress()).getHostAddress();
                return hostAddress + "/" + prefix;
            } catch (UnknownHostException e) {
                return inetAddress.getHostAddress() + "/" + prefix;
            }
        }

        return inetAddress.getHostAddress() + "/" + prefix;
    }

}
