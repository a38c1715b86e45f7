package com.ge.predix.mobile.platform;

/**
 * A Notification is an object that contains event data that can be propagated to registered listeners.
 * The type of event specifies the type of the notification, and the payload is an object that
 * contains any necessary data.
 *
 * Developer must implement Notification objects for specific to their needs
 * If a webapp is to receive event, it must communicate event via notification
 *
 * @param <T> The type of the payload associated with the notification.
 */
public interface Notification<T> {
  /**
   * NotificationBase returns the nested-class part or the full class name here.
   */
  String getName();

  T getPayload();
}
