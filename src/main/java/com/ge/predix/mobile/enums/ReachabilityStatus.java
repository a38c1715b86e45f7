/*
 * Reachability states whose toString returns the text each constant was built with. Each text
 * equals its constant's name, so Wifi prints Wifi.
 */
package com.ge.predix.mobile.enums;

/**
 * Reachability statuses that the app might care about
 */
public enum ReachabilityStatus {
    Offline("Offline"),
    Internet("Internet"),
    Online("Online"),
    Wifi("Wifi"),
    Cell("Cell"),
    Authenticated("Authenticated"),
    OfflineAuthenticated("OfflineAuthenticated");

    private final String value;

    ReachabilityStatus(String val) {
        value = val;
    }

    public String toString() { return value; }
}
