/*
 * Dagger binding that creates ServiceRouterImpl and sets its serviceFactory field. The linker
 * calls attach first to resolve the ServiceFactory binding; getDependencies reports it as a
 * members dependency, and get builds the router with its no-argument constructor, then
 * injectMembers assigns the field from that binding.
 */
package com.ge.predix.mobile.core;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This class is responsible for Injecting objects that the ServiceRouterImpl has dependencies for when initiated
 */

public final class ServiceRouterImpl$$InjectAdapter extends Binding<ServiceRouterImpl> implements Provider<ServiceRouterImpl>, MembersInjector<ServiceRouterImpl> {

  private Binding<ServiceFactory> serviceFactory;

  public ServiceRouterImpl$$InjectAdapter() {
    // Arguments are the provide key, the members key, the singleton flag and the class that
    // requires the binding.
    super("com.ge.predix.mobile.core.ServiceRouterImpl", "members/com.ge.predix.mobile.core.ServiceRouterImpl", true, ServiceRouterImpl.class);
  }

  @Override
  public void attach(Linker linker) {
    serviceFactory = (Binding<ServiceFactory>) linker.requestBinding("com.ge.predix.mobile.core.ServiceFactory", ServiceRouterImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(serviceFactory);
  }

  @Override
  public ServiceRouterImpl get() {
    ServiceRouterImpl result = new ServiceRouterImpl();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ServiceRouterImpl object) {
    object.serviceFactory = serviceFactory.get();
  }

}
