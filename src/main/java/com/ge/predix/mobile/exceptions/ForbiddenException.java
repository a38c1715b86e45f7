/*
 * Service request exception that reports HTTP status 403 through statusCode, built with or without
 * a message.
 */
package com.ge.predix.mobile.exceptions;

/**
 * Forbidden request exception
 */
public class ForbiddenException extends ServiceRequestException {
    public ForbiddenException(){ super(); }

    public ForbiddenException(String msg) {
        super(msg);
    }

    public int statusCode() {
        return 403; // because, forbidden access...
    }
}
