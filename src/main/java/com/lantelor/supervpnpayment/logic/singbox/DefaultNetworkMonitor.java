package com.lantelor.supervpnpayment.logic.singbox;

import org.novabox.libbox.InterfaceUpdateListener;

/**
 * Holds the sing-box engine's default-interface listener between
 * AndroidPlatformInterface.startDefaultInterfaceMonitor and closeDefaultInterfaceMonitor. Only one
 * listener is held; stop() drops it when the session ends.
 */
public class DefaultNetworkMonitor {
    public static volatile InterfaceUpdateListener listener;

    public static void setListener(InterfaceUpdateListener newListener) {
        listener = newListener;
    }

    public static void stop() {
        listener = null;
    }
}
