/*
 * Notification with a map payload, published under the fixed name ReplicationPauseNotification.
 */
package com.ge.predix.mobile.core.notifications;

import com.ge.predix.mobile.platform.NotificationBase;

import java.util.Map;

/**
 * Post replication pause implementation
 */
public class ReplicationPauseNotification extends NotificationBase<Map<String, Object>> {

	@Override
	public String getName() {
		return "ReplicationPauseNotification";
	}
}
