/*
 * Dagger binding that creates DaggerServiceProvider instances and fills their ObjectGraph and
 * Module fields from the graph. attach resolves both bindings and must run first. get builds the
 * object with the no-argument constructor and then calls injectMembers.
 */
package com.ge.predix.mobile.core;

import dagger.MembersInjector;
import dagger.Module;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DaggerServiceProvider$$InjectAdapter extends Binding<DaggerServiceProvider> implements Provider<DaggerServiceProvider>, MembersInjector<DaggerServiceProvider> {
  private Binding<ObjectGraph> objectGraph;
  private Binding<Module> daggerModule;

  public DaggerServiceProvider$$InjectAdapter() {
    super("com.ge.predix.mobile.core.DaggerServiceProvider", "members/com.ge.predix.mobile.core.DaggerServiceProvider", false, DaggerServiceProvider.class);
  }

  @Override
  public void attach(Linker linker) {
    objectGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", DaggerServiceProvider.class, getClass().getClassLoader());
    // The plain dagger.Module type is the lookup key, so the graph must provide a binding for it
    // or linking fails.
    daggerModule = (Binding<Module>) linker.requestBinding("dagger.Module", DaggerServiceProvider.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are field dependencies, so they go into the members-injection set and none goes to the
    // constructor.
    injectMembersBindings.add(objectGraph);
    injectMembersBindings.add(daggerModule);
  }

  @Override
  public DaggerServiceProvider get() {
    DaggerServiceProvider result = new DaggerServiceProvider();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DaggerServiceProvider object) {
    object.objectGraph = objectGraph.get();
    object.daggerModule = daggerModule.get();
  }

}
