package com.ge.predix.mobile.core.notifications;

import com.ge.predix.mobile.enums.AppLifeCycleEnum;
import com.ge.predix.mobile.platform.NotificationBase;

/**
 * This is the notification object for the app lifecycle
 */
public class AppLifeCycleNotification extends NotificationBase<AppLifeCycleEnum> {

    /**
     * The payload is the lifecycle state, and every instance shares the fixed name below.
     */
    public AppLifeCycleNotification(AppLifeCycleEnum lifeCycleEnum) {
        super(lifeCycleEnum);
    }

    @Override
    public String getName() {
        return "APP_LIFE_CYCLE";
    }
}
