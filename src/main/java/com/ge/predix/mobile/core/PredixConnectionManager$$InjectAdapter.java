/*
 * Dagger binding that builds a `PredixConnectionManager` through its no-argument constructor and
 * then fills its `connectionTypeProvider` field. `attach` must run first, because it obtains the
 * `ConnectionTypeProvider` binding that both `get` and `injectMembers` read from. The dependency
 * is reported as a members-injection dependency, because it is set on a field and not passed to a
 * constructor.
 */
package com.ge.predix.mobile.core;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * @exclude
 */
public final class PredixConnectionManager$$InjectAdapter extends Binding<PredixConnectionManager> implements Provider<PredixConnectionManager>, MembersInjector<PredixConnectionManager> {
    private Binding<ConnectionTypeProvider> connectionTypeProvider;

    public PredixConnectionManager$$InjectAdapter() {
        // The arguments are the provide key, the members key, a not-singleton flag and the class
        // that requires the binding. Because the flag is false, each `get()` builds a new manager.
        super("com.ge.predix.mobile.core.PredixConnectionManager", "members/com.ge.predix.mobile.core.PredixConnectionManager", false, com.ge.predix.mobile.core.PredixConnectionManager.class);
    }
    
    @Override
    public void attach(Linker linker) {
        // This requests the binding by its key string; the linker resolves it, and its value is
        // fetched only when members are injected.
        connectionTypeProvider = (Binding<ConnectionTypeProvider>) linker.requestBinding("com.ge.predix.mobile.core.ConnectionTypeProvider", com.ge.predix.mobile.core.PredixConnectionManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(connectionTypeProvider);
    }

    @Override
    public PredixConnectionManager get() {
        com.ge.predix.mobile.core.PredixConnectionManager result = new com.ge.predix.mobile.core.PredixConnectionManager();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(com.ge.predix.mobile.core.PredixConnectionManager object) {
        // Each call overwrites the field with a fresh `get()` from the provider binding.
        object.connectionTypeProvider = connectionTypeProvider.get();
    }

}
