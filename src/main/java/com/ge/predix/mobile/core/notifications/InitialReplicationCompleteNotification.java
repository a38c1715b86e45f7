package com.ge.predix.mobile.core.notifications;

import com.ge.predix.mobile.platform.NotificationBase;

/**
 * Notification that the initial replication has completed
 */
public class InitialReplicationCompleteNotification extends NotificationBase<Void> {

}
