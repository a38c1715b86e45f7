/*
 * Supplies NotificationBus objects to the Dagger 1 object graph. The constructor registers the
 * binding's keys, and get() builds a new bus on every call rather than reusing the one held in
 * NotificationBus.instance.
 */
package com.ge.predix.mobile.core;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class NotificationBus$$InjectAdapter
    extends Binding<NotificationBus>
    implements Provider<NotificationBus> {

    public NotificationBus$$InjectAdapter() {
        super("com.ge.predix.mobile.core.NotificationBus",
            "members/com.ge.predix.mobile.core.NotificationBus",
            false,
            NotificationBus.class);
    }

    @Override
    public NotificationBus get() {
        NotificationBus result = new NotificationBus();
        return result;
    }
}
