/*
 * Lets Dagger's object graph build OrientationDetectionService and fill its package-private
 * manager field. The linker calls attach first to resolve the OrientationChangeManager binding,
 * and get and injectMembers then read from that binding.
 */
package com.ge.predix.mobile.services;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OrientationDetectionService$$InjectAdapter extends Binding<OrientationDetectionService>
    implements Provider<OrientationDetectionService>, MembersInjector<OrientationDetectionService> {
  private Binding<OrientationChangeManager> manager;

  public OrientationDetectionService$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get() builds a new service.
    super("com.ge.predix.mobile.services.OrientationDetectionService", "members/com.ge.predix.mobile.services.OrientationDetectionService", false, OrientationDetectionService.class);
  }

  @Override
  public void attach(Linker linker) {
    manager = (Binding<OrientationChangeManager>) linker.requestBinding("com.ge.predix.mobile.services.OrientationChangeManager", OrientationDetectionService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed only as a members-injection dependency, since the constructor takes no arguments.
    injectMembersBindings.add(manager);
  }

  @Override
  public OrientationDetectionService get() {
    OrientationDetectionService result = new OrientationDetectionService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OrientationDetectionService object) {
    object.manager = manager.get();
  }
}
