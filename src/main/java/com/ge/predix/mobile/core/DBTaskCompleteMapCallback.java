package com.ge.predix.mobile.core;

import java.util.Map;

/**
 * DBTaskCompleteMapCallback is a callback mechanism that is used by DBManager to inform the caller of the completion of the request
 * An implementation of this interface must be provided as a parameter to an async DBManager APIs.
 * The onComplete method will be invoked by DBManager when the request has completed either successfully or unsuccessfully.
 */
interface DBTaskCompleteMapCallback {
    /**
     * The onComplete method is invoked to indicate that the request is complete
     * @param success true if the request completed successfully
     * @param map a Map containing the results of the request. If the request failed, the caller should always check the taskFailure value for details.
     * @param taskFailure contains information about any failure which occurred during the request for details. null if the request did not fail.
     */
    public void onComplete(Boolean success, Map<String,Object> map, DBTaskFailure taskFailure);
}
