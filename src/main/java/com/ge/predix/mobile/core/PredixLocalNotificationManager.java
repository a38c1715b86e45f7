package com.ge.predix.mobile.core;

import org.json.JSONObject;

/**
 * All four operations report through a PredixNotificationCallback rather than a return value. Only
 * getNotifications is described as passing back a list of notifications.
 */
interface PredixLocalNotificationManager {

    /**
     * Schedule the given notification with the device OS
     * @param notification The notification to schedule (fire off later)
     * @param callback A callback to notify on completion
     */
    void scheduleNotification(JSONObject notification, PredixNotificationCallback callback);

    /**
     * Cancels a scheduled notification
     * @param notificationData The notification to cancel
     * @param callback A callback to notify on completion
     */
    void cancelNotification(JSONObject notificationData, PredixNotificationCallback callback);

    /**
     * Cancels all scheduled notifications
     * @param callback A callback to notify on completion
     */
    void cancelAllNotifications(PredixNotificationCallback callback);

    /**
     * Retrieve all a list of all scheduled notifications
     * @param callback A callback to notify on callback, which will include the list
     *                 of notifications as an argument
     */
    void getNotifications(PredixNotificationCallback callback);

}
