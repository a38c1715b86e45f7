package com.ge.predix.mobile.services;

import org.json.JSONObject;

/**
 * Platform-specific interface. Platforms will need to implements this to get the
 * orientation of the device.
 * 
 */
public interface OrientationChangeManager {

    /**
     * Returns the current device orientation as JSON; the GET endpoint sends this object back
     * unchanged.
     */
    public JSONObject getOrientation();
}
