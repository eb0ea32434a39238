// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): a single-pass list of network interfaces.
package org.novabox.libbox;

public interface NetworkInterfaceIterator {
    boolean hasNext();

    NetworkInterface next();
}
