/*
 * Notification whose payload is the MemoryNotificationLevel passed in, published under the fixed
 * name LOW_MEM_NOTIFICATION.
 */
package com.ge.predix.mobile.core.notifications;

import com.ge.predix.mobile.enums.MemoryNotificationLevel;
import com.ge.predix.mobile.platform.NotificationBase;

/**
 * Low memory notification
 */
public class LowMemoryNotification extends NotificationBase<MemoryNotificationLevel> {
	/**
	 * The level goes straight to the NotificationBase constructor as the payload.
	 */
	public LowMemoryNotification(MemoryNotificationLevel level) {
		super(level);
	}

	/**
	 * Notification Name
	 * 
	 * @return notification name
	 */
	@Override
	public String getName() {
		return "LOW_MEM_NOTIFICATION";
	}

}
