package com.ge.predix.mobile.exceptions;

/**
 * Exception to represent some authentication error
 */
public class AuthenticationException extends ServiceRequestException {
    public AuthenticationException(String msg) {
        super(msg);
    }

    /**
     * This gives 403, the same code as ForbiddenException.
     */
    public int statusCode() { return 403; }
}
