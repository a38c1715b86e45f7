package com.ge.predix.mobile.core.notifications;

import com.ge.predix.mobile.enums.ReachabilityStatus;
import com.ge.predix.mobile.platform.NotificationBase;

import java.util.Set;

/**
 * Notification watcher around Reachability. Notifies observers as to what it's
 * current reachability status is (in set form)
 */
public class ReachabilityWatcherNotification extends NotificationBase<Set<ReachabilityStatus>> {

    /**
     * The set may hold several statuses at the same time, for example Online and Wifi.
     */
    public ReachabilityWatcherNotification(Set<ReachabilityStatus> reachability) {
        super(reachability);
    }

    @Override
    public String getName() {
        return "ReachabilityNotification";
    }
}
