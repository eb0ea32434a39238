package com.lantelor.supervpnpayment.data;

/**
 * Connection type of a charon (UDP) profile. The identifier is the value written to the
 * "connection.type" setting that the native library reads.
 */
public enum VpnType {
    IKEV2_EAP("ikev2-eap");

    private final String identifier;

    VpnType(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
