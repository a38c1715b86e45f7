package com.ge.predix.mobile.enums;

/**
 * The levels for low memory warnings from the OS/phone
 */
public enum MemoryNotificationLevel {
    /**
     * Any and Warning both carry 0; the value is not read anywhere in this enum.
     */
    Any(0),
    Warning(0),
    Critical(1);

    private final int value;

    private MemoryNotificationLevel(int v) { value =  v; }
}
