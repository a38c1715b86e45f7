package com.ge.predix.mobile.exceptions;

/**
 * Exception that maps with an http status not suported error code 505
 */
public class NotSupportedException extends ServiceRequestException {

    public NotSupportedException() {
        super();
    }

    public NotSupportedException(Throwable cause) {
        super(cause);
    }

    public NotSupportedException(String msg) {
        super(msg);
    }

    /**
     * This returns 505 and does not depend on the cause or message.
     */
    public int statusCode() {
        return 505;
    }

}
