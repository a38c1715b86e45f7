package com.ge.predix.mobile.core;

/**
 * This enum has all the possible status  of the connection when Authorization is required for the reader or
 * application.
 *
 */

public enum AuthStatus {
    /**
     * The numeric values are fixed and returned by getValue; reordering the constants does not
     * change them.
     */
    AUTHENTICATED_IDLE(0),
    AUTHENTICATED_PROCESSING(1),
    AUTHENTICATED_OFFLINE(2),
    AUTHENTICATED_ONLINE(3);

    /**
     * Stable integer code, independent of ordinal().
     */
    private final int value;

    private AuthStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
