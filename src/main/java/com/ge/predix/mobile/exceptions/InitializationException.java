package com.ge.predix.mobile.exceptions;

/**
 * The SDK could not be started or stopped in its current state.
 */
public class InitializationException extends Exception {

    /**
     * The message tells which start or stop was refused.
     */
    public InitializationException(String msg) {
        super(msg);
    }
}
