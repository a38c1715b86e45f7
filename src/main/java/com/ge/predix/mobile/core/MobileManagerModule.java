/*
 * Builds, through Dagger 1 provider methods, the objects MobileManager is injected with: platform
 * setup, authentication, networking, cookies, configuration and device features. The view
 * interface and the finished graph must be passed in through the two setters before injection,
 * because several providers read those fields. The connection manager and reachability manager are
 * cached in fields, so repeated calls on one module return the same instances even without
 * @Singleton. The two are wired to each other when the reachability manager is first made.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.platform.CookieStorage;
import com.ge.predix.mobile.platform.MapConfigurationPreferences;
import com.ge.predix.mobile.platform.PlatformContext;
import com.ge.predix.mobile.platform.WindowView;
import com.ge.predix.mobile.serviceFoundation.ServiceRouter;
import com.ge.predix.mobile.services.OrientationChangeManager;
import com.ge.predix.mobile.services.ProximityManager;
import com.ge.predix.mobile.util.ConfigurationFileManager;
import com.ge.predix.mobile.util.SecureStorageRequirements;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import java.io.File;
import java.net.CookiePolicy;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;


/**
 * Dagger library module for the MobileManager
 */
@Module(library=true, injects={
    MobileManager.class
})
class MobileManagerModule {

	private ObjectGraph graph;
	// Static, so every module instance and every ConfigurationFileManager it provides use the same
	// cacheFile.properties under the JVM's temporary directory.
	static final File cacheFile = new File(System.getProperty("java.io.tmpdir"), "cacheFile.properties");
	private ViewInterface viewInterface;
	private PredixConnectionManager predixConnectionManager;
	private ReachabilityManager networkReachabilityManager;
	
	
	@Provides @Singleton 
	NotificationBus providesNotificationBus() {
		return NotificationBus.defaultInstance();
	}
	
	@Provides @Singleton
	public Authentication providesAuthentication(AuthHandler authHandler, NotificationBus notificationBus, ServiceRouter serviceRouter) {
        // Puts the handler, the shared Platform.instance and the bus, as notification sender,
        // straight into the manager's fields; @Singleton keeps one manager per graph.
        AuthenticationManager manager = new AuthenticationManager();
        manager.authHandler = authHandler;
        manager.platform = Platform.instance;
        manager.notificationSender = notificationBus;
		return manager;
	}

	@Provides
	public Platform providesPlatform(PlatformContext platformContext, WindowView windowView, PredixConnectionManager connectionManager, Authentication authentication, ServiceRouter serviceRouter) {
		// Unscoped, yet it always returns the same Platform.instance, so each injection overwrites
		// the context, view, managers and protocol handler factory set by the one before.
		Platform platform = Platform.instance;
		platform.setContext(platformContext);
		platform.setWindowView(windowView);
		platform.setDbManager(PredixCouchbaseManager.defaultInstance());
		platform.setAuthenticationManager(authentication);
		platform.setPredixConnectionManager(connectionManager);
		platform.setUrlStreamProtocolHandlerFactory(new URLStreamProtocolHandlerFactory(serviceRouter, authentication));

		return platform;
	}
	
	@Provides
	@SuppressWarnings("rawtypes")
	public MobileManager.OnValueChangeAction providesOnValueChangeAction(PlatformContext context) {
		// A new action is made for each injection, bound to the context's files directory at that
		// moment.
		return new ServerEndpointChangedAction(context.getFilesDir());
	}
	
	@Provides
	public MobileManager.OnWipeDeviceDataAction providesOnWipeUserDataAction(PlatformContext context) {
		return new WipeDeviceDataAction(context.getFilesDir());
	}

	@Provides @Singleton 
	public CookieStorage providesCookieStorage() {
		CookiePersister cookiePersister = new CookiePersister();
		// CookiePolicy.ACCEPT_ALL accepts cookies from any host; @Singleton keeps a single cookie
		// storage per graph.
		CookieStoreManager cookieStoreManager = new CookieStoreManager(null, CookiePolicy.ACCEPT_ALL, cookiePersister);
		return new HTTPCookieStorage(cookieStoreManager);

	}

	@Provides
	public ConnectionFactory providesConnectionFactory(){
		return new ConnectionFactory();
	}

	@Provides @Singleton
	public ServiceRouter providesServiceRouter(PlatformContext platformContext){
		ServicesModule servicesModule = new ServicesModule();
		// The graph must already be set through setGraph, or this line throws a
		// NullPointerException; plus makes a child graph that sees this module's bindings and
		// those of ServicesModule.
		ObjectGraph serviceGraph = graph.plus(servicesModule);
		servicesModule.setObjectGraph(serviceGraph);

		DaggerServiceProvider serviceProvider = new DaggerServiceProvider();
		// The provider's fields are filled from the child graph before it becomes the router's
		// source of services.
		serviceGraph.inject(serviceProvider);

		ServiceRouterImpl sr = new ServiceRouterImpl();
		sr.addServiceProvider(serviceProvider);

		return sr;
    }

	@Provides
	public PredixConnectionManager providesConnectionManager(){
		// Creates one manager per module and keeps it, so this unscoped provider returns the same
		// instance on every call.
		if (null == predixConnectionManager) {
			predixConnectionManager = new PredixConnectionManager();
		}
		return predixConnectionManager;
	}

	@Provides
	public ConnectionTypeProvider providesConnectionTypeProvider (){
		// Yields null until providesNetworkReachabilityManager has stored a
		// JavaNetworkConnectivity in the field; after that it returns that same object.
		if (networkReachabilityManager instanceof JavaNetworkConnectivity){
			return (JavaNetworkConnectivity) networkReachabilityManager;
		}
		return null;
	}	
	
	@Provides
	public ReachabilityManager providesNetworkReachabilityManager(PredixConnectionManager connectionManager){
		// Only the first call builds the object; on later calls the passed connection manager is
		// ignored. Example: two injections get one JavaNetworkConnectivity, linked to the first
		// PredixConnectionManager.
		if (null == networkReachabilityManager) {
			JavaNetworkConnectivity javaNetworkConnectivity = new JavaNetworkConnectivity(45, TimeUnit.SECONDS);
			javaNetworkConnectivity.connectionManager = connectionManager;

			networkReachabilityManager = javaNetworkConnectivity;
			// Links both ways, so the connection manager can ask this object for the connection
			// type.
			connectionManager.connectionTypeProvider = javaNetworkConnectivity;
		}
		
		return networkReachabilityManager;
	}

	/*
	 * The core service classes provided for the MobileManager.
	 */
	@Provides
	public Set<Class> providesCoreServices(){
		// A fresh set on each call, so one caller changing its set does not affect another's.
		Set<Class> coreServices = new HashSet<Class>();
		coreServices.add(CDBService.class);
		coreServices.add(DBService.class);
		coreServices.add(LogService.class);
		coreServices.add(UserAuthService.class);
		coreServices.add(WindowService.class);
		coreServices.add(ConnectivityService.class);
		coreServices.add(NotifyService.class);
		coreServices.add(UserService.class);
		coreServices.add(VersionService.class);
		coreServices.add(SecureStorage.class);
		coreServices.add(UserSettingsService.class);
		coreServices.add(TouchIDService.class);
		return coreServices;
	}

    @Provides @Singleton
    public ConfigurationPreferences providesConfigurationPreferences() {
        // Fills the global provider only when it is unset; the returned preferences start as a
        // map of the view's defaults and are shared by every injection of this graph.
        if (null == PredixMobileConfiguration.ConfigurationPreferencesProvider)
            PredixMobileConfiguration.ConfigurationPreferencesProvider = new MapConfigurationPreferences(null);

        PredixSDKLogger.trace(this, "providing configuration preferences");
        // Throws a NullPointerException if setViewInterface has not been called; the window view
        // and context providers below need the same precondition.
        return new MapConfigurationPreferences(viewInterface.getDefaultPreferences());
    }

    @Provides
	public WindowView providesWindowView() {
		WindowView windowView = viewInterface.getWindowView();
		PredixSDKLogger.trace(this, "providing window view: " + windowView);
		return windowView;
	}
	
	@Provides
	public PlatformContext providesCBContext() {
		PlatformContext context = viewInterface.getContext();
		PredixSDKLogger.trace(this, "providing context: " + context);
		return context;
	}

	@Provides
	public ConfigurationFileManager providesConfigCacheFile() {
		return new ConfigurationFileManager(cacheFile);
	}

	@Provides
	public AuthHandler providesAuthHandler(ViewInterface viewInterface) {
		// Uses the view interface from the graph, which providesViewInterface takes from the same
		// field.
		AuthHandler authHandler = viewInterface.getAuthHandler();
		PredixSDKLogger.trace(this, "providing auth handler: " + authHandler);
		return authHandler;
	}
	
	@Provides ViewInterface providesViewInterface() {
		// Returns whatever setViewInterface last stored, or null before that call.
		return viewInterface;
	}

	@Provides
	public SecureStorageRequirements providesDeviceInfo() {
		return new DefaultSecureStorageRequirements();
	}

	/*
	 * Device features the platform implements. The host hands them in through
	 * java.util.ServiceLoader (META-INF/services); none is null, as without the host's part.
	 */
	@Provides @Singleton
	public TouchID providesTouchID() {
		return loadPlatformFeature(TouchID.class);
	}

	@Provides @Singleton
	public ProximityManager providesProximityManager() {
		return loadPlatformFeature(ProximityManager.class);
	}

	@Provides @Singleton
	public OrientationChangeManager providesOrientationChangeManager() {
		return loadPlatformFeature(OrientationChangeManager.class);
	}

	private static <T> T loadPlatformFeature(Class<T> feature) {
		Iterator<T> implementations = ServiceLoader.load(feature).iterator();
		// Takes the first implementation the loader finds, or null when it finds none; the
		// callers' @Singleton makes each lookup happen once per graph.
		return implementations.hasNext() ? implementations.next() : null;
	}

	@Provides
    @Singleton
    public PredixLocalNotificationManager providesLocalNotificationManager() {
        return new JavaLocalNotificationManager();
    }

	public void setGraph(ObjectGraph graph) {
		// This must be the graph built from this module, set before a ServiceRouter is provided,
		// because that provider extends it.
		this.graph = graph;
	}
	
	public void setViewInterface(ViewInterface viewInterface) {
		PredixSDKLogger.trace(this, "Setting viewInterface: " + viewInterface);
		this.viewInterface = viewInterface;
	}
}
