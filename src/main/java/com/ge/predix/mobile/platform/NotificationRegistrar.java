package com.ge.predix.mobile.platform;

/**
 * This interface is used to register and unregister notification listeners.
 */
public interface NotificationRegistrar {
  /**
   * Registers and SDKNotificationListener for all SDKNotification objects that
   * are fired throughout this app instance.
   * Note: A listener object must be registered if being listened to
   *
   * @param listener The object to register
   */
  void registerListener(Object listener);

  /**
   * Removes a SDKNotificationListener from the list of objects to fire
   * notifications for
   *
   * @param listener The object to stop listening for SDKNotifications
   */
  void unRegisterListener(Object listener);
}
