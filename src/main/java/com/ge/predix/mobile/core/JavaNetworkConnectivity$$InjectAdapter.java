/*
 * Dagger member-injection binding for JavaNetworkConnectivity. attach asks the linker for the
 * PredixConnectionManager binding and for the members binding of ReachabilityManager.
 * getDependencies reports both as member dependencies. injectMembers sets the connectionManager
 * field, then lets the superclass binding fill ReachabilityManager's fields on the same object.
 * attach must have run before injectMembers, since both bindings start out null.
 */
package com.ge.predix.mobile.core;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class JavaNetworkConnectivity$$InjectAdapter extends Binding<JavaNetworkConnectivity> implements MembersInjector<JavaNetworkConnectivity> {
  private Binding<PredixConnectionManager> connectionManager;
  private Binding<ReachabilityManager> supertype;

  public JavaNetworkConnectivity$$InjectAdapter() {
    // The null provide key means this binding only injects members into an existing object and
    // never constructs one. The false flag makes it non-singleton.
    super(null, "members/com.ge.predix.mobile.core.JavaNetworkConnectivity", false, com.ge.predix.mobile.core.JavaNetworkConnectivity.class);
  }

  @Override
  public void attach(Linker linker) {
    connectionManager = (Binding<PredixConnectionManager>) linker.requestBinding("com.ge.predix.mobile.core.PredixConnectionManager", com.ge.predix.mobile.core.JavaNetworkConnectivity.class, getClass().getClassLoader());
    // The "members/" key asks for ReachabilityManager's field injection rather than a provider of
    // that type.
    supertype = (Binding<ReachabilityManager>) linker.requestBinding("members/com.ge.predix.mobile.core.ReachabilityManager", com.ge.predix.mobile.core.JavaNetworkConnectivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(connectionManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(com.ge.predix.mobile.core.JavaNetworkConnectivity object) {
    object.connectionManager = connectionManager.get();
    // The subclass field is assigned before the superclass members are injected.
    supertype.injectMembers(object);
  }

}
