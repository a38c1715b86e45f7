package com.ge.predix.mobile.core;

import java.util.List;
import java.util.Map;

/**
 * DBTaskCompleteMapListCallback is a callback mechanism that is used by DBManager to inform the caller of the completion of the request
 * An implementation of this interface must be provided as a parameter to an async DBManager APIs.
 * The onComplete method will be invoked by DBManager when the request has completed either successfully or unsuccessfully.
 */
interface DBTaskCompleteMapListCallback {
    /**
     * The onComplete method is invoked to indicate that the request is complete
     * @param success true if the request completed successfully
     * @param mapList a List of Maps containing the results of the request. If the request failed, this value will be null. If the request succeeded, the value may be an empty List (for example, if no documents were returned by the query)
     * @param taskFailure contains information about any failure which occurred during the request for details. null if the request did not fail.
     */
    public void onComplete(Boolean success, List<Map<String, Object>> mapList, DBTaskFailure taskFailure);
}
