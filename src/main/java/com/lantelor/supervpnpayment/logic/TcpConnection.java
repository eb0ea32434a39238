package com.lantelor.supervpnpayment.logic;

import android.os.ParcelFileDescriptor;

import com.lantelor.supervpnpayment.data.VpnProfile;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import unnamed.AppConfig;
import unnamed.AppLogger;

/**
 * Tunnel to a TCP gateway (types 2 and 3): a TCP connection to the profile's gateway host and
 * port, kept out of the tunnel with VpnService.protect, that carries the tunnel's IP packets as
 * they are, one after the other (each packet's own header gives its length). It registers itself
 * on the profile so that CharonVpnService can stop it. A failed connect asks the service for the
 * next gateway; a connection that drops later asks it to reconnect.
 */
public class TcpConnection {
    private static final int CONNECT_TIMEOUT_MILLIS = 10000;
    private static final int MTU = 1400;
    /* the tunnel's own address, private to this device */
    private static final String TUN_ADDRESS = "172.19.0.1";

    private final CharonVpnService service;
    private final VpnProfile profile;
    private final AppConfig config;
    private volatile boolean stopped = false;
    private Socket socket;
    private ParcelFileDescriptor tun;

    public TcpConnection(CharonVpnService service, VpnProfile profile, AppConfig config) {
        this.service = service;
        this.profile = profile;
        this.config = config;
        profile.setTcpConnection(this);
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, "TcpConnection").start();
    }

    private void connect() {
        Socket connection = new Socket();
        try {
            // protected before connecting, so that even the first packet bypasses the tunnel
            connection.bind(null);
            if (!service.protect(connection)) {
                AppLogger.log("TcpConnection: protect failed");
            }
            connection.connect(new InetSocketAddress(profile.getGateway(), profile.getPort()), CONNECT_TIMEOUT_MILLIS);
        } catch (Exception e) {
            AppLogger.log("TcpConnection: connect to " + profile.getGateway() + ":" + profile.getPort() + " failed: " + e);
            closeQuietly(connection);
            if (!stopped) {
                service.tryFallbackGateway(VpnStateService.ErrorState.UNREACHABLE);
            }
            return;
        }
        ParcelFileDescriptor device;
        synchronized (this) {
            if (stopped) {
                closeQuietly(connection);
                return;
            }
            socket = connection;
            device = establishTun();
            tun = device;
        }
        AppLogger.log("TcpConnection: connected to " + profile.getGateway());
        service.setLastConnectionTime(System.currentTimeMillis());
        service.setState(VpnStateService.State.CONNECTED);
        try {
            if (device != null) {
                startUpload(new FileInputStream(device.getFileDescriptor()), connection.getOutputStream());
            }
            download(connection.getInputStream(), device == null ? null : new FileOutputStream(device.getFileDescriptor()));
        } catch (IOException e) {
            AppLogger.log("TcpConnection: " + e);
        }
        if (!stopped) {
            AppLogger.log("TcpConnection: connection dropped");
            stopConnection(true);
            service.tryReconnectTcp();
        }
    }

    /**
     * Builds the tunnel through the service's builder: one private address, every IPv4 route.
     * Without a device tunnel (establish fails, as when the host owns the TUN) the connection
     * still runs, without carrying packets.
     */
    private ParcelFileDescriptor establishTun() {
        int fd = -1;
        try {
            CharonVpnService.BuilderAdapter builder = service.new BuilderAdapter(profile.getName());
            builder.setMtu(MTU);
            builder.addAddress(TUN_ADDRESS, 32);
            builder.addRoute("0.0.0.0", 0);
            fd = builder.establish();
        } catch (Throwable e) {
            // also a platform without VpnService's address parsing, as under a test host
            AppLogger.log("TcpConnection: " + e);
        }
        if (fd == -1) {
            AppLogger.log("TcpConnection: no TUN device established");
            return null;
        }
        return ParcelFileDescriptor.adoptFd(fd);
    }

    /* each read from the TUN device gives one packet */
    private void startUpload(InputStream fromTun, OutputStream toGateway) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] packet = new byte[MTU];
                try {
                    int length;
                    while ((length = fromTun.read(packet)) != -1) {
                        if (length > 0) {
                            toGateway.write(packet, 0, length);
                            toGateway.flush();
                        }
                    }
                } catch (IOException e) {
                    // ends with the connection
                }
            }
        }, "TcpConnection-up").start();
    }

    /**
     * Reads packets from the gateway until it closes; each is written to the TUN device, or dropped
     * without one. IPv4 gives its total length in header bytes 2-3; IPv6 its payload length in
     * bytes 4-5 after a 40-byte header.
     */
    private void download(InputStream fromGateway, OutputStream toTun) throws IOException {
        DataInputStream in = new DataInputStream(fromGateway);
        byte[] packet = new byte[65575];
        while (true) {
            int first = in.read();
            if (first == -1) {
                return;
            }
            packet[0] = (byte) first;
            int header = (first >> 4) == 6 ? 40 : 4;
            in.readFully(packet, 1, header - 1);
            int length = header == 40
                    ? 40 + (((packet[4] & 0xff) << 8) | (packet[5] & 0xff))
                    : ((packet[2] & 0xff) << 8) | (packet[3] & 0xff);
            if (length < header) {
                throw new IOException("bad packet length " + length);
            }
            in.readFully(packet, header, length - header);
            if (toTun != null) {
                toTun.write(packet, 0, length);
            }
        }
    }

    /**
     * Closes the connection; with closeTun also the TUN device. A connection stopped here reports
     * nothing more to the service.
     */
    public synchronized void stopConnection(boolean closeTun) {
        stopped = true;
        if (socket != null) {
            closeQuietly(socket);
            socket = null;
        }
        if (closeTun && tun != null) {
            try {
                tun.close();
            } catch (IOException ignore) {
            }
            tun = null;
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignore) {
        }
    }
}
