package com.ge.predix.mobile.core;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that can both construct an OpenURLService and inject an existing one. It is keyed
 * by the class name and by the members/ key.
 */
public final class OpenURLService$$InjectAdapter extends Binding<OpenURLService> implements Provider<OpenURLService>, MembersInjector<OpenURLService> {
  private Binding<Platform> platform;

  public OpenURLService$$InjectAdapter() {
    // Not a singleton: each get() returns a new instance.
    super("com.ge.predix.mobile.core.OpenURLService", "members/com.ge.predix.mobile.core.OpenURLService", NOT_SINGLETON, OpenURLService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    platform = (Binding<Platform>) linker.requestBinding("com.ge.predix.mobile.core.Platform", OpenURLService.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get dependencies of a given {@code T} at injection
   * time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Platform is a field dependency only; construction needs nothing.
    injectMembersBindings.add(platform);
  }

  /**
   * Returns a fully injected instance of {@code T}, according to the
   * injection points marked with the {@code @Inject} annotation.
   */
  @Override
  public OpenURLService get() {
    OpenURLService result = new OpenURLService();
    // Platform is assigned after the constructor has run, so the constructor cannot use it.
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * Dagger does not support injection in private fields for performance
   * reasons.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void injectMembers(OpenURLService object) {
    // Set on every injection, replacing any earlier value.
    object.platform = platform.get();
  }
}
