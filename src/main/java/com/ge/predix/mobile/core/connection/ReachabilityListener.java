package com.ge.predix.mobile.core.connection;

import com.ge.predix.mobile.enums.ReachabilityStatus;

import java.util.HashSet;

/**
 * The interface to implement when wanting to receive Reachability status updates
 */
public interface ReachabilityListener {
    /**
     * Receives the full current set of statuses, so several can hold at once, such as Online and
     * Wifi.
     */
    void updateReachabilityListenersStatus(HashSet<ReachabilityStatus> reachabilityStatus);
}
