/*
 * Notification with a map payload, published under the fixed name DatabaseDownloadNotification.
 */
package com.ge.predix.mobile.core.notifications;

import com.ge.predix.mobile.platform.NotificationBase;

import java.util.Map;

/**
 * Database Down load Notification
 */
public class DatabaseDownloadNotification extends NotificationBase<Map<String, Object>> {

	@Override
	public String getName() {
		return "DatabaseDownloadNotification";
	}

}
