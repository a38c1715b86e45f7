/*
 * Registers the provider methods of MobileManagerModule with a Dagger 1 object graph, so that each
 * string type key maps to a binding whose get() calls the matching module method. getBindings
 * hands every adapter to the BindingsGroup under its key. The Linker then calls attach on adapters
 * that need other keys, and getDependencies reports those keys so the graph can be validated. Only
 * after linking does get() read its dependency bindings and call the module. Keys flagged as
 * singleton are built once per graph and shared, and all adapters share the one module instance
 * passed to getBindings.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.platform.CookieStorage;
import com.ge.predix.mobile.platform.PlatformContext;
import com.ge.predix.mobile.platform.WindowView;
import com.ge.predix.mobile.serviceFoundation.ServiceRouter;
import com.ge.predix.mobile.services.OrientationChangeManager;
import com.ge.predix.mobile.services.ProximityManager;
import com.ge.predix.mobile.util.ConfigurationFileManager;
import com.ge.predix.mobile.util.SecureStorageRequirements;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class MobileManagerModule$$ModuleAdapter extends ModuleAdapter<MobileManagerModule> {
  /**
   * The "members/" prefix names a request to inject the fields of an existing MobileManager rather
   * than construct one, so graph validation checks MobileManager's injected fields against the
   * bindings registered below.
   */
  private static final String[] INJECTS = { "members/com.ge.predix.mobile.core.MobileManager", };
  /**
   * No static fields are injected by this module.
   */
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {
  };
  /**
   * No other modules are included, so any key an adapter requests must be bound here or by another
   * module in the same graph.
   */
  private static final Class<?>[] INCLUDES = new Class<?>[] {
  };

  public MobileManagerModule$$ModuleAdapter() {
    // In Dagger 1's ModuleAdapter constructor the flags are overrides = false, complete = true and
    // library = true: these bindings cannot replace others, every dependency must resolve within
    // the graph, and bindings nobody injects are not reported as unused.
    super(MobileManagerModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * Used when the graph is built from the module class rather than a supplied instance; it relies
   * on MobileManagerModule having a no-argument constructor.
   */
  @Override public MobileManagerModule newModule() {
    return new MobileManagerModule();
  }

  /**
   * Each adapter is given the same module instance, and each key is contributed once, so a lookup
   * of any key here always lands on exactly one provider method.
   */
  @Override public void getBindings(BindingsGroup map, MobileManagerModule module) {
    map.contributeProvidesBinding("com.ge.predix.mobile.core.NotificationBus", new ProvidesNotificationBusProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.core.Authentication", new ProvidesAuthenticationProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.core.Platform", new ProvidesPlatformProvidesAdapter(module));
    // Nested types are keyed by their binary name with '$', so an injection point for
    // MobileManager.OnValueChangeAction matches this string.
    map.contributeProvidesBinding("com.ge.predix.mobile.core.MobileManager$OnValueChangeAction", new ProvidesOnValueChangeActionProvidesAdapter(module));
    // The adapter's name says OnWipeUserData while the key is
    // MobileManager$OnWipeDeviceDataAction; requests resolve by the key string, not by the adapter
    // name.
    map.contributeProvidesBinding("com.ge.predix.mobile.core.MobileManager$OnWipeDeviceDataAction", new ProvidesOnWipeUserDataActionProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.platform.CookieStorage", new ProvidesCookieStorageProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.core.ConnectionFactory", new ProvidesConnectionFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.serviceFoundation.ServiceRouter", new ProvidesServiceRouterProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.core.PredixConnectionManager", new ProvidesConnectionManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.core.ConnectionTypeProvider", new ProvidesConnectionTypeProviderProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.core.ReachabilityManager", new ProvidesNetworkReachabilityManagerProvidesAdapter(module));
    // Keys are compared as whole strings, so only an injection point whose type forms exactly
    // "java.util.Set<java.lang.Class>" receives this set.
    map.contributeProvidesBinding("java.util.Set<java.lang.Class>", new ProvidesCoreServicesProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.core.ConfigurationPreferences", new ProvidesConfigurationPreferencesProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.platform.WindowView", new ProvidesWindowViewProvidesAdapter(module));
    // PlatformContext is served by providesCBContext; the key, not the method name, decides which
    // injection points it feeds.
    map.contributeProvidesBinding("com.ge.predix.mobile.platform.PlatformContext", new ProvidesCBContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.util.ConfigurationFileManager", new ProvidesConfigCacheFileProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.core.AuthHandler", new ProvidesAuthHandlerProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.core.ViewInterface", new ProvidesViewInterfaceProvidesAdapter(module));
    // SecureStorageRequirements is served by providesDeviceInfo.
    map.contributeProvidesBinding("com.ge.predix.mobile.util.SecureStorageRequirements", new ProvidesDeviceInfoProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.core.TouchID", new ProvidesTouchIDProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.services.ProximityManager", new ProvidesProximityManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.services.OrientationChangeManager", new ProvidesOrientationChangeManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.ge.predix.mobile.core.PredixLocalNotificationManager", new ProvidesLocalNotificationManagerProvidesAdapter(module));
  }

  /**
   * NotificationBus needs no other keys, so attach and getDependencies keep their inherited
   * behaviour.
   */
  public static final class ProvidesNotificationBusProvidesAdapter extends ProvidesBinding<NotificationBus> implements Provider<NotificationBus> {
    private final MobileManagerModule module;

    public ProvidesNotificationBusProvidesAdapter(MobileManagerModule module) {
      // The arguments are the key, the singleton flag, the module class and the method name.
      // Singleton true means the graph keeps the first object from providesNotificationBus and
      // hands that same object to every requester, including Authentication.
      super("com.ge.predix.mobile.core.NotificationBus", true, "com.ge.predix.mobile.core.MobileManagerModule", "providesNotificationBus");
      this.module = module;
      // Library mode stops graph validation from flagging this binding when nothing in the graph
      // injects it.
      setLibrary(true);
    }

    @Override public NotificationBus get() {
      return module.providesNotificationBus();
    }
  }

  /**
   * Builds Authentication from three other keys, which the Linker must resolve before get() can
   * run.
   */
  public static final class ProvidesAuthenticationProvidesAdapter extends ProvidesBinding<Authentication> implements Provider<Authentication> {
    private final MobileManagerModule module;
    /**
     * These Binding fields stay null until attach runs, so calling get() on an unlinked adapter
     * fails with a NullPointerException.
     */
    private Binding<AuthHandler> authHandler;
    private Binding<NotificationBus> notificationBus;
    private Binding<ServiceRouter> serviceRouter;

    public ProvidesAuthenticationProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.core.Authentication", true, "com.ge.predix.mobile.core.MobileManagerModule", "providesAuthentication");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // The requiredBy class is reported in error messages when a key cannot be resolved. The
      // adapter's class loader is used to load the key's type. The returned Binding may itself
      // still be unlinked at this point.
      authHandler = (Binding<AuthHandler>) linker.requestBinding("com.ge.predix.mobile.core.AuthHandler", MobileManagerModule.class, getClass().getClassLoader());
      notificationBus = (Binding<NotificationBus>) linker.requestBinding("com.ge.predix.mobile.core.NotificationBus", MobileManagerModule.class, getClass().getClassLoader());
      serviceRouter = (Binding<ServiceRouter>) linker.requestBinding("com.ge.predix.mobile.serviceFoundation.ServiceRouter", MobileManagerModule.class, getClass().getClassLoader());
    }

    /**
     * Every key read in get() is listed here, because the graph uses this set to check that all
     * dependencies exist; nothing is member-injected, so injectMembersBindings is left untouched.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(authHandler);
      getBindings.add(notificationBus);
      getBindings.add(serviceRouter);
    }

    @Override public Authentication get() {
      // The argument order must match providesAuthentication's parameters (AuthHandler,
      // NotificationBus, ServiceRouter). As a singleton this runs once per graph, so the
      // AuthHandler and ViewInterface it pulls are created only for that first call.
      return module.providesAuthentication(authHandler.get(), notificationBus.get(), serviceRouter.get());
    }
  }

  /**
   * Platform draws on five keys and is the widest consumer in this module.
   */
  public static final class ProvidesPlatformProvidesAdapter extends ProvidesBinding<Platform> implements Provider<Platform> {
    private final MobileManagerModule module;
    private Binding<PlatformContext> context;
    private Binding<WindowView> windowView;
    private Binding<PredixConnectionManager> connectionManager;
    private Binding<Authentication> authentication;
    private Binding<ServiceRouter> serviceRouter;

    public ProvidesPlatformProvidesAdapter(MobileManagerModule module) {
      // Singleton false means every request calls providesPlatform again. Each call gets fresh
      // PlatformContext, WindowView and PredixConnectionManager objects, because those keys are
      // not singletons either, but it reuses the one Authentication and ServiceRouter of the
      // graph.
      super("com.ge.predix.mobile.core.Platform", false, "com.ge.predix.mobile.core.MobileManagerModule", "providesPlatform");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      context = (Binding<PlatformContext>) linker.requestBinding("com.ge.predix.mobile.platform.PlatformContext", MobileManagerModule.class, getClass().getClassLoader());
      windowView = (Binding<WindowView>) linker.requestBinding("com.ge.predix.mobile.platform.WindowView", MobileManagerModule.class, getClass().getClassLoader());
      connectionManager = (Binding<PredixConnectionManager>) linker.requestBinding("com.ge.predix.mobile.core.PredixConnectionManager", MobileManagerModule.class, getClass().getClassLoader());
      authentication = (Binding<Authentication>) linker.requestBinding("com.ge.predix.mobile.core.Authentication", MobileManagerModule.class, getClass().getClassLoader());
      serviceRouter = (Binding<ServiceRouter>) linker.requestBinding("com.ge.predix.mobile.serviceFoundation.ServiceRouter", MobileManagerModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(windowView);
      getBindings.add(connectionManager);
      getBindings.add(authentication);
      getBindings.add(serviceRouter);
    }

    @Override public Platform get() {
      // The argument order must follow providesPlatform's parameters: context, window view,
      // connection manager, authentication, service router.
      return module.providesPlatform(context.get(), windowView.get(), connectionManager.get(), authentication.get(), serviceRouter.get());
    }
  }

  /**
   * Each request builds a new OnValueChangeAction around a newly provided PlatformContext.
   */
  public static final class ProvidesOnValueChangeActionProvidesAdapter extends ProvidesBinding<MobileManager.OnValueChangeAction> implements Provider<MobileManager.OnValueChangeAction> {
    private final MobileManagerModule module;
    private Binding<PlatformContext> context;

    public ProvidesOnValueChangeActionProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.core.MobileManager$OnValueChangeAction", false, "com.ge.predix.mobile.core.MobileManagerModule", "providesOnValueChangeAction");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      context = (Binding<PlatformContext>) linker.requestBinding("com.ge.predix.mobile.platform.PlatformContext", MobileManagerModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public MobileManager.OnValueChangeAction get() {
      // With no singleton flag, two injections of this key yield two actions, each holding a
      // different PlatformContext.
      return module.providesOnValueChangeAction(context.get());
    }
  }

  /**
   * Registered under MobileManager$OnWipeDeviceDataAction and built by
   * providesOnWipeUserDataAction from a newly provided PlatformContext.
   */
  public static final class ProvidesOnWipeUserDataActionProvidesAdapter extends ProvidesBinding<MobileManager.OnWipeDeviceDataAction> implements Provider<MobileManager.OnWipeDeviceDataAction> {
    private final MobileManagerModule module;
    private Binding<PlatformContext> context;

    public ProvidesOnWipeUserDataActionProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.core.MobileManager$OnWipeDeviceDataAction", false, "com.ge.predix.mobile.core.MobileManagerModule", "providesOnWipeUserDataAction");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      context = (Binding<PlatformContext>) linker.requestBinding("com.ge.predix.mobile.platform.PlatformContext", MobileManagerModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public MobileManager.OnWipeDeviceDataAction get() {
      return module.providesOnWipeUserDataAction(context.get());
    }
  }

  /**
   * CookieStorage is a singleton with no dependencies, so every requester shares the object from
   * the first providesCookieStorage call.
   */
  public static final class ProvidesCookieStorageProvidesAdapter extends ProvidesBinding<CookieStorage> implements Provider<CookieStorage> {
    private final MobileManagerModule module;

    public ProvidesCookieStorageProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.platform.CookieStorage", true, "com.ge.predix.mobile.core.MobileManagerModule", "providesCookieStorage");
      this.module = module;
      setLibrary(true);
    }

    @Override public CookieStorage get() {
      return module.providesCookieStorage();
    }
  }

  /**
   * Not a singleton and without dependencies: every request calls providesConnectionFactory again.
   */
  public static final class ProvidesConnectionFactoryProvidesAdapter extends ProvidesBinding<ConnectionFactory> implements Provider<ConnectionFactory> {
    private final MobileManagerModule module;

    public ProvidesConnectionFactoryProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.core.ConnectionFactory", false, "com.ge.predix.mobile.core.MobileManagerModule", "providesConnectionFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override public ConnectionFactory get() {
      return module.providesConnectionFactory();
    }
  }

  /**
   * ServiceRouter is a singleton that needs a PlatformContext. Because PlatformContext is not a
   * singleton, the router keeps the context from its first creation, while later consumers such as
   * Platform receive contexts from later calls.
   */
  public static final class ProvidesServiceRouterProvidesAdapter extends ProvidesBinding<ServiceRouter> implements Provider<ServiceRouter> {
    private final MobileManagerModule module;
    private Binding<PlatformContext> platformContext;

    public ProvidesServiceRouterProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.serviceFoundation.ServiceRouter", true, "com.ge.predix.mobile.core.MobileManagerModule", "providesServiceRouter");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      platformContext = (Binding<PlatformContext>) linker.requestBinding("com.ge.predix.mobile.platform.PlatformContext", MobileManagerModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(platformContext);
    }

    @Override public ServiceRouter get() {
      // This runs only once per graph; Authentication and Platform both receive the object it
      // returns.
      return module.providesServiceRouter(platformContext.get());
    }
  }

  /**
   * Not a singleton, so Platform and ReachabilityManager each get their own result from
   * providesConnectionManager rather than a shared one.
   */
  public static final class ProvidesConnectionManagerProvidesAdapter extends ProvidesBinding<PredixConnectionManager> implements Provider<PredixConnectionManager> {
    private final MobileManagerModule module;

    public ProvidesConnectionManagerProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.core.PredixConnectionManager", false, "com.ge.predix.mobile.core.MobileManagerModule", "providesConnectionManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public PredixConnectionManager get() {
      return module.providesConnectionManager();
    }
  }

  /**
   * Not a singleton and without dependencies; each request calls providesConnectionTypeProvider.
   */
  public static final class ProvidesConnectionTypeProviderProvidesAdapter extends ProvidesBinding<ConnectionTypeProvider> implements Provider<ConnectionTypeProvider> {
    private final MobileManagerModule module;

    public ProvidesConnectionTypeProviderProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.core.ConnectionTypeProvider", false, "com.ge.predix.mobile.core.MobileManagerModule", "providesConnectionTypeProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override public ConnectionTypeProvider get() {
      return module.providesConnectionTypeProvider();
    }
  }

  /**
   * ReachabilityManager is built from a PredixConnectionManager requested through the graph.
   */
  public static final class ProvidesNetworkReachabilityManagerProvidesAdapter extends ProvidesBinding<ReachabilityManager> implements Provider<ReachabilityManager> {
    private final MobileManagerModule module;
    private Binding<PredixConnectionManager> connectionManager;

    public ProvidesNetworkReachabilityManagerProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.core.ReachabilityManager", false, "com.ge.predix.mobile.core.MobileManagerModule", "providesNetworkReachabilityManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      connectionManager = (Binding<PredixConnectionManager>) linker.requestBinding("com.ge.predix.mobile.core.PredixConnectionManager", MobileManagerModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(connectionManager);
    }

    @Override public ReachabilityManager get() {
      // Both keys are non-singletons. For example, two ReachabilityManager injections trigger two
      // providesNetworkReachabilityManager calls and two providesConnectionManager calls, one per
      // manager.
      return module.providesNetworkReachabilityManager(connectionManager.get());
    }
  }

  /**
   * Provides the set under the key "java.util.Set<java.lang.Class>"; each request calls
   * providesCoreServices again, since the binding is not a singleton.
   */
  public static final class ProvidesCoreServicesProvidesAdapter extends ProvidesBinding<Set<Class>> implements Provider<Set<Class>> {
    private final MobileManagerModule module;

    public ProvidesCoreServicesProvidesAdapter(MobileManagerModule module) {
      super("java.util.Set<java.lang.Class>", false, "com.ge.predix.mobile.core.MobileManagerModule", "providesCoreServices");
      this.module = module;
      setLibrary(true);
    }

    @Override public Set<Class> get() {
      return module.providesCoreServices();
    }
  }

  /**
   * ConfigurationPreferences is a singleton, so every requester shares the first object returned.
   */
  public static final class ProvidesConfigurationPreferencesProvidesAdapter extends ProvidesBinding<ConfigurationPreferences> implements Provider<ConfigurationPreferences> {
    private final MobileManagerModule module;

    public ProvidesConfigurationPreferencesProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.core.ConfigurationPreferences", true, "com.ge.predix.mobile.core.MobileManagerModule", "providesConfigurationPreferences");
      this.module = module;
      setLibrary(true);
    }

    @Override public ConfigurationPreferences get() {
      return module.providesConfigurationPreferences();
    }
  }

  /**
   * Not a singleton; each requester, Platform included, gets the result of a separate
   * providesWindowView call.
   */
  public static final class ProvidesWindowViewProvidesAdapter extends ProvidesBinding<WindowView> implements Provider<WindowView> {
    private final MobileManagerModule module;

    public ProvidesWindowViewProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.platform.WindowView", false, "com.ge.predix.mobile.core.MobileManagerModule", "providesWindowView");
      this.module = module;
      setLibrary(true);
    }

    @Override public WindowView get() {
      return module.providesWindowView();
    }
  }

  /**
   * Not a singleton; ServiceRouter, Platform and both MobileManager actions each trigger their own
   * providesCBContext call.
   */
  public static final class ProvidesCBContextProvidesAdapter extends ProvidesBinding<PlatformContext> implements Provider<PlatformContext> {
    private final MobileManagerModule module;

    public ProvidesCBContextProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.platform.PlatformContext", false, "com.ge.predix.mobile.core.MobileManagerModule", "providesCBContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public PlatformContext get() {
      return module.providesCBContext();
    }
  }

  /**
   * The ConfigurationFileManager key is served by providesConfigCacheFile, once per request.
   */
  public static final class ProvidesConfigCacheFileProvidesAdapter extends ProvidesBinding<ConfigurationFileManager> implements Provider<ConfigurationFileManager> {
    private final MobileManagerModule module;

    public ProvidesConfigCacheFileProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.util.ConfigurationFileManager", false, "com.ge.predix.mobile.core.MobileManagerModule", "providesConfigCacheFile");
      this.module = module;
      setLibrary(true);
    }

    @Override public ConfigurationFileManager get() {
      return module.providesConfigCacheFile();
    }
  }

  /**
   * AuthHandler needs a ViewInterface, forming the chain Authentication to AuthHandler to
   * ViewInterface.
   */
  public static final class ProvidesAuthHandlerProvidesAdapter extends ProvidesBinding<AuthHandler> implements Provider<AuthHandler> {
    private final MobileManagerModule module;
    private Binding<ViewInterface> viewInterface;

    public ProvidesAuthHandlerProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.core.AuthHandler", false, "com.ge.predix.mobile.core.MobileManagerModule", "providesAuthHandler");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      viewInterface = (Binding<ViewInterface>) linker.requestBinding("com.ge.predix.mobile.core.ViewInterface", MobileManagerModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(viewInterface);
    }

    @Override public AuthHandler get() {
      // Not a singleton, so each request makes a new AuthHandler with a new ViewInterface; through
      // Authentication, which is a singleton, this happens once per graph.
      return module.providesAuthHandler(viewInterface.get());
    }
  }

  /**
   * No dependencies and not a singleton; each request calls providesViewInterface.
   */
  public static final class ProvidesViewInterfaceProvidesAdapter extends ProvidesBinding<ViewInterface> implements Provider<ViewInterface> {
    private final MobileManagerModule module;

    public ProvidesViewInterfaceProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.core.ViewInterface", false, "com.ge.predix.mobile.core.MobileManagerModule", "providesViewInterface");
      this.module = module;
      setLibrary(true);
    }

    @Override public ViewInterface get() {
      return module.providesViewInterface();
    }
  }

  /**
   * The SecureStorageRequirements key is served by providesDeviceInfo on every request.
   */
  public static final class ProvidesDeviceInfoProvidesAdapter extends ProvidesBinding<SecureStorageRequirements> implements Provider<SecureStorageRequirements> {
    private final MobileManagerModule module;

    public ProvidesDeviceInfoProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.util.SecureStorageRequirements", false, "com.ge.predix.mobile.core.MobileManagerModule", "providesDeviceInfo");
      this.module = module;
      setLibrary(true);
    }

    @Override public SecureStorageRequirements get() {
      return module.providesDeviceInfo();
    }
  }

  /**
   * TouchID is a singleton with no dependencies, shared by all requesters in the graph.
   */
  public static final class ProvidesTouchIDProvidesAdapter extends ProvidesBinding<TouchID> implements Provider<TouchID> {
    private final MobileManagerModule module;

    public ProvidesTouchIDProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.core.TouchID", true, "com.ge.predix.mobile.core.MobileManagerModule", "providesTouchID");
      this.module = module;
      setLibrary(true);
    }

    @Override public TouchID get() {
      return module.providesTouchID();
    }
  }

  /**
   * ProximityManager is a singleton with no dependencies; the first object returned is reused for
   * every request.
   */
  public static final class ProvidesProximityManagerProvidesAdapter extends ProvidesBinding<ProximityManager> implements Provider<ProximityManager> {
    private final MobileManagerModule module;

    public ProvidesProximityManagerProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.services.ProximityManager", true, "com.ge.predix.mobile.core.MobileManagerModule", "providesProximityManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public ProximityManager get() {
      return module.providesProximityManager();
    }
  }

  /**
   * OrientationChangeManager is a singleton with no dependencies, built once per graph.
   */
  public static final class ProvidesOrientationChangeManagerProvidesAdapter extends ProvidesBinding<OrientationChangeManager> implements Provider<OrientationChangeManager> {
    private final MobileManagerModule module;

    public ProvidesOrientationChangeManagerProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.services.OrientationChangeManager", true, "com.ge.predix.mobile.core.MobileManagerModule", "providesOrientationChangeManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public OrientationChangeManager get() {
      return module.providesOrientationChangeManager();
    }
  }

  /**
   * PredixLocalNotificationManager is a singleton with no dependencies; every requester shares the
   * object from the first providesLocalNotificationManager call.
   */
  public static final class ProvidesLocalNotificationManagerProvidesAdapter extends ProvidesBinding<PredixLocalNotificationManager> implements Provider<PredixLocalNotificationManager> {
    private final MobileManagerModule module;

    public ProvidesLocalNotificationManagerProvidesAdapter(MobileManagerModule module) {
      super("com.ge.predix.mobile.core.PredixLocalNotificationManager", true, "com.ge.predix.mobile.core.MobileManagerModule", "providesLocalNotificationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public PredixLocalNotificationManager get() {
      return module.providesLocalNotificationManager();
    }
  }
}
