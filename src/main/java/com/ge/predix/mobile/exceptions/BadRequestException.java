/*
 * Service request exception that reports HTTP status 400 through statusCode, built with or without
 * a message.
 */
package com.ge.predix.mobile.exceptions;

/**
 * Bad request exception
 */
public class BadRequestException extends ServiceRequestException {
    public BadRequestException(){ super(); }

    public BadRequestException(String msg) {
        super(msg);
    }

    public int statusCode() {
        return 400; // because, bad request...
    }
}
