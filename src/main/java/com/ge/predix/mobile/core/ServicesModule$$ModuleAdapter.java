/*
 * Registers the three provider methods of ServicesModule with a Dagger 1 object graph. The outer
 * adapter names the classes the module may inject members into and builds the module. getBindings
 * then gives the graph one binding per provider, keyed by the name of the provided type. Each
 * binding keeps the module instance it was given and calls the matching module method on get. The
 * DBServiceHelper binding must first be attached to a linker so that it has the ServiceRouter
 * binding to pass on.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.serviceFoundation.ServiceRouter;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Inject}, {@code @Provides}, {@code @Produces} methods and {@code @Injects}
 * types.
 */
public final class ServicesModule$$ModuleAdapter extends ModuleAdapter<ServicesModule> {
  /**
   * Keys carry the members/ prefix, the form used to name member-injection bindings, as the second
   * key in the touch ID adapter also shows. The nine entries match the injects list on the
   * ServicesModule annotation and must be kept in step with it.
   */
  private static final String[] INJECTS = { "members/com.ge.predix.mobile.core.DaggerServiceProvider", "members/com.ge.predix.mobile.core.OpenURLService", "members/com.ge.predix.mobile.core.BootService", "members/com.ge.predix.mobile.core.DBServiceHelperImpl", "members/com.ge.predix.mobile.core.UserSettingsService", "members/com.ge.predix.mobile.core.SecureStorage", "members/com.ge.predix.mobile.core.TouchIDService", "members/com.ge.predix.mobile.services.ProximitySensorService", "members/com.ge.predix.mobile.services.OrientationDetectionService", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ServicesModule$$ModuleAdapter() {
    // The arguments follow the module annotation: no static injections, overrides false, no
    // includes, complete false so that ServiceRouter may be bound by another module, and library
    // true so that unused bindings are not reported.
    super(ServicesModule.class, INJECTS, (Class<?>[]) STATIC_INJECTIONS, false, (Class<?>[]) INCLUDES, false, true);
  }

  /**
   * A module built with the no-argument constructor has no graph stored, so its getGraph returns
   * null until setObjectGraph is called on that instance.
   */
  @Override public ServicesModule newModule() {
    return new ServicesModule();
  }

  /**
   * Each key is the fully qualified name of the type it provides, so a DBServiceHelper injection
   * point resolves to the third adapter below.
   */
  @Override public void getBindings(BindingsGroup map, ServicesModule module) {
    map.contributeProvidesBinding("dagger.Module", new GetDaggerModuleProvidesAdapter(module));
    map.contributeProvidesBinding("dagger.ObjectGraph", new GetGraphProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.core.DBServiceHelper", new ProvidesDBServicesHelperProvidesAdapter(module));
  }

  /**
   * Manages access to provider methods.
   */
  public static final class GetDaggerModuleProvidesAdapter extends ProvidesBinding<Module>
      implements Provider<Module> {
    private final ServicesModule module;

    public GetDaggerModuleProvidesAdapter(ServicesModule module) {
      // The false argument marks the binding as not singleton, so every get calls the module
      // method again. setLibrary(true) keeps the binding from being flagged when nothing injects a
      // Module.
      super("dagger.Module", false, "com.ge.predix.mobile.core.ServicesModule", "getDaggerModule");

      this.module = module;
      setLibrary(true);
    }

    @Override public Module get() {
      // Returns the @Module annotation read from the class of the stored module object at call
      // time.
      return module.getDaggerModule();
    }
  }

  /**
   * Manages access to provider methods.
   */
  public static final class GetGraphProvidesAdapter extends ProvidesBinding<ObjectGraph>
      implements Provider<ObjectGraph> {
    private final ServicesModule module;

    public GetGraphProvidesAdapter(ServicesModule module) {
      super("dagger.ObjectGraph", false, "com.ge.predix.mobile.core.ServicesModule", "getGraph");

      this.module = module;
      setLibrary(true);
    }

    @Override public ObjectGraph get() {
      // Returns whatever graph the module holds at the moment of the call, which is null if none
      // was set.
      return module.getGraph();
    }
  }

  /**
   * Manages access to provider methods.
   */
  public static final class ProvidesDBServicesHelperProvidesAdapter extends ProvidesBinding<DBServiceHelper>
      implements Provider<DBServiceHelper> {
    private final ServicesModule module;
    /**
     * This stays null until attach runs, and get dereferences it, so the graph must link this
     * binding before any DBServiceHelper is requested.
     */
    private Binding<ServiceRouter> serviceRouter;

    public ProvidesDBServicesHelperProvidesAdapter(ServicesModule module) {
      super("com.ge.predix.mobile.core.DBServiceHelper", false, "com.ge.predix.mobile.core.ServicesModule", "providesDBServicesHelper");

      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Asks the linker for the ServiceRouter binding and names ServicesModule as the requester.
      // No router object is created at this point.
      serviceRouter = (Binding<ServiceRouter>) linker.requestBinding("com.ge.predix.mobile.serviceFoundation.ServiceRouter", ServicesModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Listing the router as a get-dependency lets the graph resolve and link it before this
      // provider is used.
      getBindings.add(serviceRouter);
    }

    @Override public DBServiceHelper get() {
      // Fetches a router on every call and passes it to the module, so each DBServiceHelper is a
      // new object wired to whatever the router binding returns at that moment.
      return module.providesDBServicesHelper(serviceRouter.get());
    }
  }
}
