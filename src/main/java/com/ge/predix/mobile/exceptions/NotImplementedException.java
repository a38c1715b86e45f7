package com.ge.predix.mobile.exceptions;

/**
 * Exception associated with a HTTP error 501 - Not implemented
 */
public class NotImplementedException extends ServiceRequestException {

    /**
     * The message names what is not implemented.
     */
    public NotImplementedException(String msg) {
        super(msg);
    }

    /**
     * This maps to HTTP 501.
     */
    public int statusCode() {
        return 501;
    }
}
