/*
 * Lets Dagger's object graph create ProximitySensorService and set its mManager field. attach must
 * run before get or injectMembers, because both read the ProximityManager binding that attach
 * resolves.
 */
package com.ge.predix.mobile.services;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ProximitySensorService$$InjectAdapter extends Binding<ProximitySensorService>
    implements Provider<ProximitySensorService>, MembersInjector<ProximitySensorService> {
  private Binding<ProximityManager> mManager;

  public ProximitySensorService$$InjectAdapter() {
    // The false flag means the binding is not a singleton, so every get() returns a fresh
    // instance.
    super("com.ge.predix.mobile.services.ProximitySensorService", "members/com.ge.predix.mobile.services.ProximitySensorService", false, ProximitySensorService.class);
  }

  @Override
  public void attach(Linker linker) {
    mManager = (Binding<ProximityManager>) linker.requestBinding("com.ge.predix.mobile.services.ProximityManager", ProximitySensorService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mManager);
  }

  @Override
  public ProximitySensorService get() {
    ProximitySensorService result = new ProximitySensorService();
    // The instance is built with the no-argument constructor and only then injected, so mManager
    // is unset inside the constructor.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProximitySensorService object) {
    object.mManager = mManager.get();
  }
}
