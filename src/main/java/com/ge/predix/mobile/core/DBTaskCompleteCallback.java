package com.ge.predix.mobile.core;

/**
 * DBTaskCompleteCallback is a callback mechanism that is used by DBManager to inform the caller of the completion of the request
 * An implementation of this interface must be provided as a parameter to an async DBManager APIs.
 * The onComplete method will be invoked by DBManager when the request has completed either successfully or unsuccessfully.
 */
interface DBTaskCompleteCallback {
    /**
     * The onComplete method is invoked to indicate that the request is complete and additional data may be valid, depending on the result of the request
     * @param success true if the request completed successfully
     * @param taskFailure contains information about any failure which occurred during the request for details. null if the request did not fail.
     */
    public void onComplete(Boolean success, DBTaskFailure taskFailure);
}
