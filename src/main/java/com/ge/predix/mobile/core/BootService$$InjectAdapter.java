package com.ge.predix.mobile.core;

import com.ge.predix.mobile.serviceFoundation.ServiceRouter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<BootService>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Creating new instances via {@code BootService()}</li>
 * <li>Injecting dependencies into fields annotated with {@literal @}{@code Inject}</li>
 * </ul>
 */
public final class BootService$$InjectAdapter extends Binding<BootService> implements Provider<BootService>, MembersInjector<BootService> {
  private Binding<ServiceRouter> requestRouter;
  private Binding<DBServiceHelper> dbServiceHelper;
  private Binding<Set<Class>> coreServicesList;

  /**
   * The final false marks the binding as not a singleton, so each get builds a new BootService.
   */
  public BootService$$InjectAdapter() {
    super("com.ge.predix.mobile.core.BootService", "members/com.ge.predix.mobile.core.BootService", false, BootService.class);
  }
  
  /**
   * {@inheritDoc}
   *
   * @throws RuntimeException if a binding cannot be resolved
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    requestRouter = (Binding<ServiceRouter>) linker.requestBinding("com.ge.predix.mobile.serviceFoundation.ServiceRouter", BootService.class, getClass().getClassLoader());
    dbServiceHelper = (Binding<DBServiceHelper>) linker.requestBinding("com.ge.predix.mobile.core.DBServiceHelper", BootService.class, getClass().getClassLoader());
    // The key is the generic type name, so the provided binding must be keyed exactly as
    // Set<java.lang.Class>.
    coreServicesList = (Binding<Set<Class>>) linker.requestBinding("java.util.Set<java.lang.Class>", BootService.class, getClass().getClassLoader());
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are member-injection dependencies only, because BootService is created through its
    // no-argument constructor.
    injectMembersBindings.add(requestRouter);
    injectMembersBindings.add(dbServiceHelper);
    injectMembersBindings.add(coreServicesList);
  }
  
  /**
   * {@inheritDoc}
   *
   * @return a new injected BootService
   *
   * @throws RuntimeException through any one of the member injections.
   */
  @Override
  public BootService get() {
    BootService result = new BootService();
    // The fields are filled in after construction. Before injectMembers runs, requestRouter,
    // dbServiceHelper and coreServicesList are null.
    injectMembers(result);
    return result;
  }
  
  /**
   * {@inheritDoc}
   *
   * @param object an instance previously returned by {@link #get}.
   *
   * @throws RuntimeException through any one of the member injections.
   */
  @Override
  public void injectMembers(BootService object) {
    object.requestRouter = requestRouter.get();
    object.dbServiceHelper = dbServiceHelper.get();
    object.coreServicesList = coreServicesList.get();
  }

}
