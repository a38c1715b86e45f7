package com.ge.predix.mobile.exceptions;

/**
 * Not found exception
 */
public class NotFoundException extends ServiceRequestException {

    public NotFoundException() { super(); }

    public NotFoundException(String msg) {
        super(msg);
    }

    /**
     * This maps to HTTP 404.
     */
    public int statusCode() {
        return 404; // Could not be found!
    }
}
