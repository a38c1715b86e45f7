/*
 * Notification declared without a payload type argument, published under the fixed name
 * ReplicationResumeNotification.
 */
package com.ge.predix.mobile.core.notifications;

import com.ge.predix.mobile.platform.NotificationBase;

/**
 * Post replication resume implementation
 */
public class ReplicationResumeNotification extends NotificationBase {

	@Override
	public String getName() {
		return "ReplicationResumeNotification";
	}
}
