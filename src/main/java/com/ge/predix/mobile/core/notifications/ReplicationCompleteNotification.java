/*
 * Replication-complete notification whose name is the direction string followed by the name
 * NotificationBase.getName returns, so each direction gets a distinct name.
 */
package com.ge.predix.mobile.core.notifications;

import com.ge.predix.mobile.platform.NotificationBase;

import java.util.Map;

/**
 * Implementation of the post replication hook
 */
public class ReplicationCompleteNotification extends NotificationBase<Map<String, Object>> {

	private String direction;

	@Override
	public String getName() {
		// A null direction makes the prefix the text null.
		return direction + super.getName();
	}

	public ReplicationCompleteNotification(String direction) {
		this.direction = direction;
	}

	public String getDirection() {
		return direction;
	}

}
