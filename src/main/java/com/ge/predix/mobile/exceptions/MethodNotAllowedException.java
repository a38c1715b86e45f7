package com.ge.predix.mobile.exceptions;

/**
 * Exception associated with a HTTP error 405 - Method not allowed
 */
public class MethodNotAllowedException extends ServiceRequestException {

    /**
     * This has only the default no-argument constructor, so it carries no message.
     */
    public int statusCode() {
        return 405; // Method not allowed
    }

}
