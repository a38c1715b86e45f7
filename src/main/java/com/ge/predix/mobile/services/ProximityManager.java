package com.ge.predix.mobile.services;

/**
 * Platform-specific interface. Platforms will need to implement this to API 
 * to obtain current proximity sensor data and to remove the proximity sensor event listener.
 * 
 */
public interface ProximityManager {
    /**
     * Asynchronous; the result reaches the caller only through the callback, which owns the
     * response.
     */
    public void getProximity(ProximityCallback callback);
    /**
     * Stops sensor updates and reports the outcome through the callback.
     */
    public void stopProximity(ProximityCallback callback);
}
