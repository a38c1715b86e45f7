package com.ge.predix.mobile.core;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding which is also a {@link javax.inject.Provider}.
 */
public final class TouchIDService$$InjectAdapter extends Binding<TouchIDService> implements Provider<TouchIDService>, MembersInjector<TouchIDService> {
  private Binding<TouchID> touchID;

  public TouchIDService$$InjectAdapter() {
    super("com.ge.predix.mobile.core.TouchIDService", "members/com.ge.predix.mobile.core.TouchIDService", false, TouchIDService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    touchID = (Binding<TouchID>) linker.requestBinding("com.ge.predix.mobile.core.TouchID", TouchIDService.class, getClass().getClassLoader());
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(touchID);
  }

  @Override public TouchIDService get() {
    TouchIDService result = new TouchIDService();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(TouchIDService object) {
    object.touchID = touchID.get();
  }

}
