package com.ge.predix.mobile.core;

import com.ge.predix.mobile.enums.NotificationError;

import org.json.JSONArray;

/**
 * result, error and the notification list arrive as separate arguments; the list is meant for
 * operations that return data, such as getNotifications.
 */
interface PredixNotificationCallback {

    /**
     * Called by PredixLocalNotificationManager to inform that the operation is complete
     * @param result Result of the task
     * @param error Any errors that may have been encountered during the task
     * @param notifications What arguments the task may return, typically utilized by requesting operations
     */
    void onComplete( Boolean result, NotificationError error, JSONArray notifications );
}
