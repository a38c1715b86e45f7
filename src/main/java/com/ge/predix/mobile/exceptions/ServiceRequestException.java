package com.ge.predix.mobile.exceptions;

/**
 * The request made form this app is invalid. You might find exceptions such as this being returned by your backend somewhere in the request chain.
 */
public abstract class ServiceRequestException extends Exception {
    public ServiceRequestException(){ super(); }

    public ServiceRequestException(Throwable cause) { super(cause); }

    public ServiceRequestException(String msg) { super(msg); }

    /**
     * Each subclass supplies the HTTP status reported for the failure.
     */
    public abstract int statusCode();
}
