package com.ge.predix.mobile.core;

/**
 * Interface that is used by the AuthenticationManager to notify whoever has called it that the
 * authentication process is complete or has encountered an error.
 */
public interface AuthHandlerCallback {
    /**
     * Method invoked by AuthenticationManager when it determines whether the URL is for a web
     * server authentication redirect
     * @param url of the resource being processed for authentication
     */
    Boolean urlIsAuthenticateRedirect(String url);
    
    /**
     * Method invoked by AuthenticationManager when it encounters an error during authentication process
     * @param errorMsg description of the error that was encountered and caused authentication failure
     */
    void authenticationEncounteredError(String errorMsg);
}
