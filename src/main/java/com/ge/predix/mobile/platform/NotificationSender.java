package com.ge.predix.mobile.platform;

/**
 * The notification center interface is used to send notification objects
 * to registered listeners.
 */
public interface NotificationSender {

  /**
   * Accepts only NotificationBase subclasses, not any Notification implementation.
   */
  void postNotification(NotificationBase notification);

}
