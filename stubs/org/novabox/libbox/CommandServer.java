// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): the command server that
// runs one service from a JSON config. This stand-in has no proxy protocols. It serves the config's
// "socks" or "mixed" inbound as a SOCKS5 proxy (CONNECT, no authentication) on
// 127.0.0.1:listen_port with direct outbound, and hands a "tun" inbound to
// PlatformInterface.openTun without reading packets from it (a tun that cannot be opened is only
// logged). Log lines go to the handler and to box.log in the working path given to Libbox.setup.
package org.novabox.libbox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the inbounds of a config on each startOrReloadService, first tearing down the previous
 * service through closeService, which closes the listening socket and every client and outbound
 * socket kept in the shared set. One daemon thread accepts clients, and each connection gets its
 * own thread for the handshake and upload copy plus one more for the download copy. handleSocks
 * removes its sockets from the set when the connection ends.
 */
public class CommandServer {
    private final CommandServerHandler handler;
    private final PlatformInterface platform;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private ServerSocket socksServer;

    CommandServer(CommandServerHandler handler, PlatformInterface platform) {
        this.handler = handler;
        this.platform = platform;
    }

    /**
     * Only logs, whereas the engine's start opens the listener that command clients connect to.
     */
    public void start() {
        log("command server started");
    }

    /**
     * Stops a running service, then starts one from the config. A SOCKS port that cannot be bound
     * fails the start; a tun that cannot be opened is only logged.
     */
    public synchronized void startOrReloadService(String config, OverrideOptions options) throws IOException {
        JSONObject json = Libbox.parse(config);
        closeService();
        JSONArray inbounds = json.optJSONArray("inbounds");
        for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
            JSONObject inbound = inbounds.optJSONObject(i);
            if (inbound == null) {
                continue;
            }
            String type = inbound.optString("type");
            if ("socks".equals(type) || "mixed".equals(type)) {
                // A missing listen_port gives 0, so the system picks a free port, which only the
                // log line reports.
                serveSocks(inbound.optInt("listen_port", 0));
            } else if ("tun".equals(type)) {
                openTun(inbound);
            }
        }
    }

    public synchronized void closeService() {
        if (socksServer != null) {
            closeQuietly(socksServer);
            socksServer = null;
            log("service closed");
        }
        for (Socket socket : sockets) {
            closeQuietly(socket);
        }
        sockets.clear();
    }

    public void close() {
        closeService();
    }

    /**
     * Like wake, only writes a log line; the engine's pause and wake act on its running service.
     */
    public void pause() {
        log("pause");
    }

    public void wake() {
        log("wake");
    }

    private void serveSocks(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        socksServer = server;
        log("socks inbound listening on 127.0.0.1:" + server.getLocalPort());
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Socket client = server.accept();
                        sockets.add(client);
                        startThread(new Runnable() {
                            @Override
                            public void run() {
                                handleSocks(client);
                            }
                        });
                    } catch (IOException e) {
                        // closed by closeService
                    }
                }
            }
        }, "libbox-socks");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private void handleSocks(Socket client) {
        Socket remote = null;
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (in.readUnsignedByte() != 5) {
                return;
            }
            in.readFully(new byte[in.readUnsignedByte()]);
            out.write(new byte[]{5, 0});
            in.readUnsignedByte();
            int command = in.readUnsignedByte();
            in.readUnsignedByte();
            String host;
            int addressType = in.readUnsignedByte();
            if (addressType == 1 || addressType == 4) {
                byte[] address = new byte[addressType == 1 ? 4 : 16];
                in.readFully(address);
                host = InetAddress.getByAddress(address).getHostAddress();
            } else if (addressType == 3) {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                host = new String(name, "US-ASCII");
            } else {
                reply(out, 8);
                return;
            }
            int port = in.readUnsignedShort();
            if (command != 1) {
                reply(out, 7);
                return;
            }
            remote = new Socket();
            sockets.add(remote);
            try {
                remote.connect(new InetSocketAddress(host, port), 10000);
            } catch (IOException e) {
                log("outbound to " + host + ":" + port + " failed: " + e.getMessage());
                reply(out, 5);
                return;
            }
            reply(out, 0);
            final Socket target = remote;
            Thread download = startThread(new Runnable() {
                @Override
                public void run() {
                    pipe(target, client);
                }
            });
            pipe(client, remote);
            download.join();
        } catch (Exception e) {
            // a client that hangs up or a closed service ends the connection
        } finally {
            closeQuietly(client);
            sockets.remove(client);
            if (remote != null) {
                closeQuietly(remote);
                sockets.remove(remote);
            }
        }
    }

    private static void reply(OutputStream out, int status) throws IOException {
        out.write(new byte[]{5, (byte) status, 0, 1, 0, 0, 0, 0, 0, 0});
        out.flush();
    }

    /**
     * Copies until the source ends, then ends the output of the destination.
     */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private void openTun(JSONObject inbound) {
        TunOptions options = new TunOptions();
        // Only the MTU, auto_route and address fields reach TunOptions; the engine also fills DNS,
        // package and other options from the inbound.
        options.mtu = inbound.optInt("mtu", 0);
        options.autoRoute = inbound.optBoolean("auto_route", false);
        addPrefixes(inbound.opt("address"), options.inet4Address, options.inet6Address);
        addPrefixes(inbound.opt("inet4_address"), options.inet4Address, options.inet6Address);
        addPrefixes(inbound.opt("inet6_address"), options.inet4Address, options.inet6Address);
        addPrefixes(inbound.opt("route_address"), options.inet4RouteAddress, options.inet6RouteAddress);
        addPrefixes(inbound.opt("route_exclude_address"), options.inet4RouteExcludeAddress, options.inet6RouteExcludeAddress);
        // Without a device tunnel (as under a test host, which owns the TUN) the SOCKS inbound
        // still serves.
        try {
            log("tun opened, fd " + platform.openTun(options));
        } catch (Throwable e) {
            log("open tun failed: " + e);
        }
    }

    /**
     * Takes one "address/prefix" text or an array of them; an IPv6 address has a colon.
     */
    private static void addPrefixes(Object value, java.util.List<RoutePrefix> inet4, java.util.List<RoutePrefix> inet6) {
        JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray();
        if (value instanceof String) {
            array.put(value);
        }
        for (int i = 0; i < array.length(); i++) {
            String[] parts = array.optString(i).split("/");
            if (parts.length != 2) {
                continue;
            }
            RoutePrefix prefix = new RoutePrefix(parts[0], Integer.parseInt(parts[1]));
            (parts[0].contains(":") ? inet6 : inet4).add(prefix);
        }
    }

    private void log(String message) {
        handler.writeDebugMessage(message);
        SetupOptions setup = Libbox.setupOptions;
        if (setup == null || setup.workingPath == null) {
            return;
        }
        try (Writer writer = new FileWriter(setup.workingPath + "/box.log", true)) {
            writer.write(message + "\n");
        } catch (IOException ignore) {
        }
    }

    private static Thread startThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "libbox-socks");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }
}
