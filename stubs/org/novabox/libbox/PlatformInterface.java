// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): what the engine asks of the Android platform. The
// stand-in engine calls only openTun, for a config with a tun inbound.
package org.novabox.libbox;

/**
 * The app implements every method, although only openTun is reached here, and its returned
 * descriptor is only written to the log rather than read for packets.
 */
public interface PlatformInterface {
    boolean usePlatformAutoDetectInterfaceControl();

    void autoDetectInterfaceControl(int fd) throws Exception;

    void startDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;

    void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;

    NetworkInterfaceIterator getInterfaces() throws Exception;

    boolean underNetworkExtension();

    boolean includeAllNetworks();

    void clearDNSCache();

    WIFIState readWIFIState();

    boolean useProcFS();

    ConnectionOwner findConnectionOwner(int ipProtocol, String sourceAddress, int sourcePort, String destinationAddress, int destinationPort) throws Exception;

    void startNeighborMonitor(NeighborUpdateListener listener) throws Exception;

    void closeNeighborMonitor(NeighborUpdateListener listener) throws Exception;

    void registerMyInterface(String name);

    void sendNotification(Notification notification) throws Exception;

    boolean usePlatformAutoRedirect();

    AutoRedirectSession createAutoRedirect(byte[] rawRules, AutoRedirectHandler handler) throws Exception;

    boolean usePlatformBridge();

    LocalDNSTransport localDNSTransport();

    boolean usePlatformShell();

    BridgeSession createBridge(BridgeOptions options) throws Exception;

    void checkPlatformShell() throws Exception;

    ShellSession openShellSession(PlatformUser user, String command, StringIterator environ, String term, int rows, int cols) throws Exception;

    String lookupSFTPServer() throws Exception;

    PlatformUser lookupUser(String username) throws Exception;

    String readSystemSSHHostKey() throws Exception;

    String tailscaleHostname();

    void cancelNotification(String id, int noticeId) throws Exception;

    int openTun(TunOptions options) throws Exception;
}
