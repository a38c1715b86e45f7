package com.ge.predix.mobile.core;

public interface TouchIDCallback {

    /**
     * The callback from performing a request for touchID
     * @param supported Whether a valid fingerprint reader is detected
     * @param isOwner True or False depending if the user successfully authenticated
     * @param failReason The reason for failure
     */
    void onComplete(boolean supported, boolean isOwner, String failReason);
}
