package com.lantelor.supervpnpayment.logic;

/**
 * Switch for fetches made while a connection is in use: CharonVpnService enables it when it
 * starts a connection and disables it when it stops one.
 */
public class SimpleFetcher {
    public static volatile boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }
}
