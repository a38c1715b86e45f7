package com.ge.predix.mobile.core;

public interface TouchID {

    /**
     * Checks to see if the device supports TouchID
     * @return true if both hardware and software support is enabled
     */
    boolean isSupported();

    /**
     * Returns the reason TouchID isn't supported
     * @return String option of the reasons it's not supported
     */
    String getSupportedReason();

    /**
     *
     * @param reason The reason for authentication to be shown to the user
     * @param touchIDCallback A callback
     */
    void validate(String reason, TouchIDCallback touchIDCallback);
}
