/*
 * Dagger binding that builds a ConnectivityService and fills its predixConnectionManager field.
 * attach must run first, because it resolves the PredixConnectionManager binding through the
 * linker. get and injectMembers then read that binding, and they would throw NullPointerException
 * before attach. getDependencies reports the binding only as a members-injection dependency,
 * because the constructor takes no arguments.
 */
package com.ge.predix.mobile.core;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConnectivityService$$InjectAdapter extends Binding<ConnectivityService>
		implements Provider<ConnectivityService>, MembersInjector<ConnectivityService> {
	private Binding<PredixConnectionManager> predixConnectionManager;

	public ConnectivityService$$InjectAdapter() {
		super("com.ge.predix.mobile.core.ConnectivityService", "members/com.ge.predix.mobile.core.ConnectivityService",
				false, ConnectivityService.class);
	}

	@Override
	public void attach(Linker linker) {
		// Asks the linker for the binding keyed by the class's full name, loaded with this
		// adapter's class loader.
		predixConnectionManager = (Binding<PredixConnectionManager>) linker.requestBinding("com.ge.predix.mobile.core.PredixConnectionManager",
				ConnectivityService.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(predixConnectionManager);
	}

	@Override
	public ConnectivityService get() {
		ConnectivityService result = new ConnectivityService();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ConnectivityService object) {
		// Each call asks the binding for its value, so scoping is decided by that binding.
		object.predixConnectionManager = predixConnectionManager.get();
	}

}
