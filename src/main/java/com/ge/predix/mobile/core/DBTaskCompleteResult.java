package com.ge.predix.mobile.core;

/**
 * DBTaskCompleteResult is a hidden value classes used to report information about a completed DBTask to it's caller
 * DBTaskCompleteResult is a internal base class that is extended by specialized result class for each DBTask type
 */
class DBTaskCompleteResult {
    /**
     * Both fields are final, so a result cannot change after it is built.
     */
    private final Boolean success;
    private final DBTaskFailure taskFailure;

    DBTaskCompleteResult(final Boolean success, final DBTaskFailure taskFailure) {
        this.success = success;
        this.taskFailure = taskFailure;
    }

    Boolean getSuccess() {
        return success;
    }

    DBTaskFailure getTaskFailure() {
        return taskFailure;
    }
}
