package com.ge.predix.mobile.core;

import com.ge.predix.mobile.serviceFoundation.ServiceRouter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members-only binding for NotifyServiceManager. Its provider key is null, so it fills
 * fields on an existing instance and never constructs one.
 */
public final class NotifyServiceManager$$InjectAdapter extends Binding<NotifyServiceManager>
    implements MembersInjector<NotifyServiceManager> {

  private Binding<ServiceRouter> serviceRouter;

  public NotifyServiceManager$$InjectAdapter() {
    super(null, "members/com.ge.predix.mobile.core.NotifyServiceManager", NOT_SINGLETON, NotifyServiceManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Resolves the router by its fully qualified binding key, with NotifyServiceManager as the
    // requesting type.
    serviceRouter = (Binding<ServiceRouter>) linker.requestBinding("com.ge.predix.mobile.serviceFoundation.ServiceRouter", NotifyServiceManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get dependencies of a given {@code T} at injection
   * time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(serviceRouter);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * Dagger does not support injection in private fields for performance
   * reasons.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void injectMembers(NotifyServiceManager object) {
    // Overwrites the router that the private constructor fetched from MobileManager.
    object.serviceRouter = (ServiceRouter) serviceRouter.get();
  }

}
