/*
 * Schedules local notifications on a daemon Timer. Each request is stored under a new random UUID,
 * added under the id key, and kept in two insertion-ordered maps: one for the notification and one
 * for its timer task. All methods change these maps only while holding the manager's lock. When a
 * task fires, it removes its entries and posts an attime notification carrying the stored JSON.
 * Every operation reports through its callback with a JSON array of the notifications it affected.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.enums.NotificationError;
import com.ge.predix.mobile.platform.NotificationBase;
import com.ge.predix.mobile.platform.PredixConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Desktop local notifications: keeps the scheduled notifications and, when one is due, posts the
 * "attime" notification whose payload carries the request, "script" included, for
 * NotifyServiceManager to deliver to the web app.
 */
class JavaLocalNotificationManager implements PredixLocalNotificationManager {

    private final Map<String, JSONObject> scheduled = new LinkedHashMap<String, JSONObject>();
    private final Map<String, TimerTask> tasks = new LinkedHashMap<String, TimerTask>();
    /**
     * Daemon, so pending notifications do not keep the JVM running; its single thread runs due
     * tasks one at a time.
     */
    private final Timer timer = new Timer("local notifications", true);

    @Override
    public synchronized void scheduleNotification(JSONObject notification, PredixNotificationCallback callback) {
        Date date;
        try {
            // A date that does not fit the pattern is reported as INVALID_INPUT, and nothing is
            // scheduled.
            date = new SimpleDateFormat(PredixConstants.Services.NOTIFICATION_DATE_PATTERN)
                    .parse(notification.getString(PredixConstants.Services.NOTIFICATION_DATE_KEY));
        } catch (ParseException e) {
            callback.onComplete(false, NotificationError.INVALID_INPUT.reason(e.getMessage()), null);
            return;
        }
        final String id = UUID.randomUUID().toString();
        // Copied through its string form, so adding the id leaves the caller's object unchanged.
        final JSONObject scheduledNotification = new JSONObject(notification.toString())
                .put(PredixConstants.Services.NOTIFICATION_ID_KEY, id);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task waits for this lock, so even a task due at once cannot run its removal
                // before scheduleNotification has put its entries.
                synchronized (JavaLocalNotificationManager.this) {
                    scheduled.remove(id);
                    tasks.remove(id);
                }
                Platform.instance.getNotificationSender().postNotification(new NotificationBase<JSONObject>(scheduledNotification) {
                    @Override
                    public String getName() {
                        return PredixConstants.Services.ATTIME_NOTIFICATION_KEY;
                    }
                });
            }
        };
        scheduled.put(id, scheduledNotification);
        tasks.put(id, task);
        // A date already in the past runs the task as soon as the timer can.
        timer.schedule(task, date);
        callback.onComplete(true, null, new JSONArray().put(scheduledNotification));
    }

    @Override
    public synchronized void cancelNotification(JSONObject notificationData, PredixNotificationCallback callback) {
        // A missing id reads as an empty string and gets NOT_FOUND.
        String id = notificationData.optString(PredixConstants.Services.NOTIFICATION_ID_KEY);
        TimerTask task = tasks.remove(id);
        if (task == null) {
            callback.onComplete(false, NotificationError.NOT_FOUND.reason(id), null);
            return;
        }
        task.cancel();
        callback.onComplete(true, null, new JSONArray().put(scheduled.remove(id)));
    }

    @Override
    public synchronized void cancelAllNotifications(PredixNotificationCallback callback) {
        for (TimerTask task : tasks.values()) {
            task.cancel();
        }
        // Taken before the maps are cleared, so the callback lists every cancelled notification.
        JSONArray cancelled = new JSONArray(scheduled.values());
        tasks.clear();
        scheduled.clear();
        callback.onComplete(true, null, cancelled);
    }

    @Override
    public synchronized void getNotifications(PredixNotificationCallback callback) {
        callback.onComplete(true, null, new JSONArray(scheduled.values()));
    }
}
