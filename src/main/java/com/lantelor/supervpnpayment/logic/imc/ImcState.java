package com.lantelor.supervpnpayment.logic.imc;

/**
 * Outcome of the endpoint assessment that the native charon library reports through
 * CharonVpnService.updateImcState(int).
 */
public enum ImcState {
    UNKNOWN(0),
    ALLOW(1),
    BLOCK(2),
    ISOLATE(3);

    private final int value;

    ImcState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the state with the given value, or null for a value that names no state.
     */
    public static ImcState fromValue(int value) {
        for (ImcState state : ImcState.values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }
}
