/*
 * Tracks the latest reachability set received in `ReachabilityWatcherNotification` posts. It
 * starts receiving them only after `startListening` registers it with the platform's notification
 * registrar, and `stopListening` removes it again. `isOnline` reads only the last set.
 */
package com.ge.predix.mobile.core;

import com.couchbase.lite.NetworkReachabilityManager;
import com.ge.predix.mobile.core.notifications.ReachabilityWatcherNotification;
import com.ge.predix.mobile.enums.ReachabilityStatus;
import com.google.common.eventbus.Subscribe;

import java.util.Set;

/**
 *
 * @exclude
 */
public class ReachabilityManager extends NetworkReachabilityManager
{
    private Set<ReachabilityStatus> lastReachabilityStatus;

    public void startListening() {
        Platform.instance.getNotificationRegistrar().registerListener(this);
    }

    public void stopListening() {
        Platform.instance.getNotificationRegistrar().unRegisterListener(this);
    }

    public boolean isOnline() {
        if (lastReachabilityStatus != null) {
            // This requires `Authenticated`, so a set with `Online` alone, for example from a 302
            // auth check, answers false, as does the state before any notification.
            return lastReachabilityStatus.contains(ReachabilityStatus.Authenticated);
        }
        return false;
    }

    @Subscribe
    public void receivedReachabilityChange(ReachabilityWatcherNotification reachabilityWatcherNotification) {
        lastReachabilityStatus = reachabilityWatcherNotification.getPayload();
    }
}
