// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): an address with its prefix length, e.g. 172.19.0.1/30.
package org.novabox.libbox;

public class RoutePrefix {
    private final String address;
    private final int prefix;

    public RoutePrefix(String address, int prefix) {
        this.address = address;
        this.prefix = prefix;
    }

    public String address() {
        return address;
    }

    public int prefix() {
        return prefix;
    }

    public String string() {
        return address + "/" + prefix;
    }
}
