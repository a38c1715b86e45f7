package com.ge.predix.mobile.exceptions;

/**
 * User Info response exception.
 */
public class UserInfoResponseException extends ServiceRequestException {
    private final int statusCode;

    /**
     * There is no status to pass in, so 403 is the default.
     */
    public UserInfoResponseException(){
        //this won't have a status associated with it, so picking a status code
        this(403);
    }

    public UserInfoResponseException(int statusCode){
        super("Unable to load user data.");
        this.statusCode = statusCode;
    }

    public UserInfoResponseException(int statusCode, Throwable cause) {
        // initCause works here because the chained constructor sets no cause. Calling it a second
        // time would throw IllegalStateException.
        this(statusCode);
        this.initCause(cause);
    }

    public int statusCode(){
        return statusCode;
    }
}
