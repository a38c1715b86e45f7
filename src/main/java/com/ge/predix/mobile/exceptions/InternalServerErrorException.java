package com.ge.predix.mobile.exceptions;

/**
 * Exception associated with a HTTP error 500 - Internal server error
 */
public class InternalServerErrorException extends ServiceRequestException {
    /**
     * For when no message applies. The status code is still 500.
     */
    public InternalServerErrorException(){ super(); }

    public InternalServerErrorException(String msg) { super(msg); }

    /**
     * Keeps the underlying failure as the cause.
     */
    public InternalServerErrorException(Throwable cause) { super(cause); }

    /**
     * This maps to HTTP 500.
     */
    public int statusCode() {
        return 500;
    }
}
