/*
 * Declares how a script is registered under a notification name and later removed by that name.
 */
package com.ge.predix.mobile.core;

public interface NotificationHandler {
	public void registerSubscriber(String notificationName, String script);
	public boolean unregisterSubscriber(String notificationName);
}
