// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): one network interface as the platform describes it to the engine.
package org.novabox.libbox;

/**
 * Stores what each setter is given; unlike the engine's class, which has a getter for each field,
 * only the name can be read back.
 */
public class NetworkInterface {
    public String name;
    public StringIterator dnsServer;
    public StringIterator dnsSearchDomain;
    public StringIterator gateway;
    public int type;
    public int index;
    public int mtu;
    public StringIterator addresses;
    public int flags;
    public boolean metered;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDNSServer(StringIterator dnsServer) {
        this.dnsServer = dnsServer;
    }

    public void setDNSSearchDomain(StringIterator dnsSearchDomain) {
        this.dnsSearchDomain = dnsSearchDomain;
    }

    public void setGateway(StringIterator gateway) {
        this.gateway = gateway;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMTU(int mtu) {
        this.mtu = mtu;
    }

    public void setAddresses(StringIterator addresses) {
        this.addresses = addresses;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setMetered(boolean metered) {
        this.metered = metered;
    }
}
