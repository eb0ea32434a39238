// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): the current Wi-Fi network.
package org.novabox.libbox;

public class WIFIState {
    public final String ssid;
    public final String bssid;

    public WIFIState(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }
}
