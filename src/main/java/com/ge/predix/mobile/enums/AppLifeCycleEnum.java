package com.ge.predix.mobile.enums;

/**
 * Simple enum to track what lifecycle state the app is in
 */
public enum AppLifeCycleEnum {
    Start("Start"),
    Stop("Stop"),
    Pause("Pause"),
    Resume("Resume"),
    Destroy("Destroy");

    private final String value;

    AppLifeCycleEnum(String v) { value = v;}

    /**
     * The returned text equals the constant name, so toString and name() agree.
     */
    public String toString() { return value; }
}
