/*
 * Fills the static NotificationBus.instance field during Dagger 1 static injection. attach asks
 * the linker for the bus binding and keeps it, and inject later copies that binding's product into
 * the static field, so attach must run before inject.
 */
package com.ge.predix.mobile.core;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class NotificationBus$$StaticInjection extends StaticInjection {

    private Binding<NotificationBus> instance;

    @Override
    public void attach(Linker linker) {
        instance = (Binding<NotificationBus>) linker.requestBinding(
            "com.ge.predix.mobile.core.NotificationBus", 
            NotificationBus.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        NotificationBus.instance = instance.get();
    }
}
