/*
 * Central controller that starts and stops the mobile SDK by driving a small state machine over
 * PMMState. start first runs initialize, which injects dependencies through the Injector, wires
 * the cookie storage, logger, connection and notification managers into the platform, and runs the
 * endpoint-change check. It then registers BootService with the service router and posts a boot
 * request, whose response moves the state to STARTED or back to IDLE. stop ends network listening
 * and notification capture and unregisters every service. A static instance is created lazily by
 * instance(), separate from instances built through the Dagger adapter.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.exceptions.InitializationException;
import com.ge.predix.mobile.exceptions.ServiceRouterInternalErrorException;
import com.ge.predix.mobile.logging.DefaultLogger;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.PMAPIResponseHandler;
import com.ge.predix.mobile.network.ServiceSession;
import com.ge.predix.mobile.network.URLRequest;
import com.ge.predix.mobile.network.URLResponse;
import com.ge.predix.mobile.platform.CookieStorage;
import com.ge.predix.mobile.platform.Logger;
import com.ge.predix.mobile.platform.NotificationRegistrar;
import com.ge.predix.mobile.platform.NotificationSender;
import com.ge.predix.mobile.platform.PredixConstants;
import com.ge.predix.mobile.serviceFoundation.ServiceRouter;
import com.ge.predix.mobile.util.ConfigurationFileManager;
import com.ge.predix.mobile.util.SecureStorageRequirements;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton responsible for controlling the Mobile Library and the boot service.
 */
@Singleton
public final class MobileManager {
    @Inject
    ReachabilityManager networkReachabilityManager;
    @Inject
    ConfigurationPreferences configurationPreferences;
    /**
     * Default used until injection replaces it, so getNotificationSender and
     * getNotificationRegistrar reach Platform.instance even before start has run injection.
     */
    @Inject
    Platform platform = Platform.instance;
    @Inject
    ServiceRouter serviceRouter;
    @Inject
    Set<Class> coreServicesList;
    @Inject
    PredixConnectionManager predixConnectionManager;
    @Inject
    SecureStorageRequirements secureStorageRequirements;
    @Inject
    PredixLocalNotificationManager localNotificationManager;
    /**
     * Default store until initialize injects one; whatever value is here after injection is what
     * initialize hands to the platform.
     */
    @Inject
    CookieStorage cookieStorage = new HTTPCookieStorage();
    /**
     * Not injected, so a logger set through setLogger is kept and is installed as the SDK-wide
     * logger on each initialize.
     */
    Logger logger = new DefaultLogger();
    /**
     * Passed to the injector in initialize, so it must be set through setViewInterface before
     * start to take part in injection.
     */
    ViewInterface viewInterface;

    @Inject
    ConfigurationFileManager internalConfigCache;

    /**
     * Key under which the config cache keeps the server endpoint seen on the previous initialize,
     * for comparison with the current one.
     */
    private final static String LAST_LOADED_ENDPOINT_KEY = "previous_server_endpoint";

    /**
     * Wipe strategy that receives the manager's cookie storage and the caller's callback;
     * wipeDeviceData never calls the callback itself, so signalling completion is left to the
     * implementation.
     */
    public static interface OnWipeDeviceDataAction {
        void action(CookieStorage cookieStorage, WipeDeviceDataCallback wipeDeviceDataCallback);
    }
    /**
     * Run by conditionallyTakeAction when the configured server endpoint differs from the one
     * stored on a previous run.
     */
    public static interface OnValueChangeAction { void action(); }

    /**
     * Creates the shared instance on the first call using the public constructor; later calls
     * return the same object. Objects built by the Dagger adapter are created with new and are
     * therefore distinct from this one.
     */
    public static MobileManager instance() {
        if (instance == null) {
            instance = new MobileManager();
        }
        return instance;
    }


    public void setViewInterface(ViewInterface viewInterface) {
        this.viewInterface = viewInterface;
    }

    /**
     * start moves IDLE to INITIALIZING, the boot response moves INITIALIZING to STARTED or back to
     * IDLE, and stop moves STARTED through STOPPING to IDLE.
     */
    public static enum PMMState {
        IDLE, INITIALIZING, STARTED, STOPPING
    }

    private static MobileManager instance;

    Map<String, Object> pmAppDocumentCache;

    @Inject
    OnValueChangeAction onValueChangeAction;

    @Inject
    OnWipeDeviceDataAction onWipeDeviceDataAction;

    /**
     * Changed only by start, stop and the boot response handler.
     */
    private PMMState state = PMMState.IDLE;

    private Injector injector;

    public PMMState getState() {
        return state;
    }

    public ServiceRouter getServiceRouter() {
        return serviceRouter;
    }

    public MobileManager() {
        this(new PrivateMobileManagerInjector());  // used to load dagger injections
    }


    MobileManager(Injector injector) {
        this.injector = injector;
    }

    void setInjector(Injector injector) {
        this.injector = injector;
    }

    void setCookieStorage(CookieStorage cookieStorage) {
        this.cookieStorage = cookieStorage;
    }

    void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Runs on every start that is not refused, so dependencies are injected again after each stop.
     * The preferences are published to PredixMobileConfiguration before conditionallyTakeAction
     * calls loadConfiguration.
     */
    void initialize() {  // load dagger stuff into the app
        injector.inject(this, viewInterface);
        // Must follow injection so the platform receives the injected cookie storage rather than
        // the field default.
        platform.setCookieStorage(cookieStorage);
        PredixSDKLogger.setLogger(logger);
        PredixMobileConfiguration.ConfigurationPreferencesProvider = configurationPreferences;

        conditionallyTakeAction();


        platform.setPredixConnectionManager(predixConnectionManager);
        platform.setLocalNotificationManager(localNotificationManager);
        // Capture begins only after the platform holds both managers; stop ends it with
        // stopNotificationsCapture.
        NotifyServiceManager.controller.startNotificationsCapture();
    }

    /**
     * Example: with endpoint A stored and B current, onValueChangeAction runs once and B is
     * stored, so a later start with B runs nothing. If read gives null, no action runs and the
     * current endpoint is simply stored.
     */
    private void conditionallyTakeAction() {
        //read the last sensed server endpoint from cache
        PredixMobileConfiguration.loadConfiguration();
        String currentServerEndpoint = PredixMobileConfiguration.getServerEndpoint();
        String origEndPoint;
        try {
            // The cache is created on demand so the read below has a store to read from.
            if (!internalConfigCache.exists())
                internalConfigCache.create();

            origEndPoint = internalConfigCache.read(LAST_LOADED_ENDPOINT_KEY);
            if (origEndPoint != null && !currentServerEndpoint.equals(origEndPoint)) {
                onValueChangeAction.action();
            }
        } catch (IOException e) {
            // A failure here is only logged; the write below still runs, so the current endpoint
            // is recorded for the next comparison.
            PredixSDKLogger.error(this.getClass().getName(), e.getLocalizedMessage());
        }

        try {
            //Write the current server endpoint to internal cache
            internalConfigCache.write(LAST_LOADED_ENDPOINT_KEY, currentServerEndpoint);
        } catch (IOException e) {
            PredixSDKLogger.error(this.getClass().getName(), e.getLocalizedMessage());
        }
    }

    /**
     * Wipe all known data from the application cache
     * @param callback callback method to be called after completing data wipe
     */
    public void wipeDeviceData(WipeDeviceDataCallback callback) {
        // Requires start to have run injection first, since this field is set only by the
        // injector.
        onWipeDeviceDataAction.action(cookieStorage, callback);
    }

    /**
     * Fire up the mobile library.  Sequential call to this method will have no effect.
     * @throws InitializationException : The manager is in middle of shutting down.
     */
    public void start() throws InitializationException {
        // Only STOPPING is refused with an exception; INITIALIZING and STARTED just warn, so a
        // repeated start returns without doing anything.
        if (state == PMMState.STOPPING) {
            throw new InitializationException("MobileManager: In the middle of system starting up or shutting down.  " +
                    "Please check the manager state and try again once idle.");
        }

        if (state == PMMState.INITIALIZING || state == PMMState.STARTED) {
            PredixSDKLogger.warning("Mobile Manger start called while it is already started!");
            return;
        }

        // Injection runs while the state is still IDLE, and only afterwards does the state become
        // INITIALIZING.
        initialize();  // set up dagger injections
        PredixSDKLogger.trace("MobileManager: starting Predix sdk...");
        state = PMMState.INITIALIZING;
        // The boot service is registered before the request is sent, so the router has a handler
        // for /boot/start.
        registerBootService();
        networkReachabilityManager.startListening();

        try {
            startBootService();
        } catch (MalformedURLException e) {
            // Checked failures from building or routing the boot request are rethrown unchecked,
            // so InitializationException is the only checked exception callers of start see.
            throw new RuntimeException("Can't start the boot service do to an internal error!", e);
        } catch (ServiceRouterInternalErrorException e) {
            throw new RuntimeException("Can't start the boot service do to an internal error!", e);
        }
    }

    /**
     * Sends the boot start request through the service router.
     * @throws MalformedURLException
     * @throws ServiceRouterInternalErrorException
     */
    private void startBootService() throws MalformedURLException, ServiceRouterInternalErrorException {
        PredixSDKLogger.trace("MobileManager: Calling boot service now.");
        URLRequest bootURLRequest = new URLRequest(PredixConstants.Services.baseURL() + "/boot/start", "POST");
        URLResponse bootURLResponse = new URLResponse();
        // Only requestComplete acts on the result; responseReturn is left empty.
        ServiceSession serviceSession = new ServiceSession(bootURLRequest, bootURLResponse, new PMAPIResponseHandler() {
            @Override
            public void responseReturn(URLResponse response) {}

            @Override
            public void requestComplete(URLResponse response) {
                // Any status other than 200, such as 500, leaves the manager IDLE so start can be
                // called again, and shows an error page whose message reads "500 :Error while PM
                // boot: " followed by the body.
                if (response.statusCode() == 200) {
                    MobileManager.this.state = PMMState.STARTED;
                    PredixSDKLogger.trace("MobileManager: start completed.");
                } else {
                    MobileManager.this.state = PMMState.IDLE;
                    PredixSDKLogger.error("!!!MobileManager: start responded with error code: " + response.statusCode());
                    String errorMessage = response.statusCode() + " :Error while PM boot: " + response.body();
                    showErrorPage(errorMessage);
                }
            }
        });

        serviceRouter.processRequest(serviceSession);
    }

    // show serious error page
    private void showErrorPage(String errorMessage) {
        PredixSDKLogger.debug(this, "about to show serious error page now.");
        URLRequest urlRequest;
        try {
            // The message is appended as the e query parameter exactly as given.
            String windowServiceURL = PredixConstants.Services.baseURL() + "/window" +
                    "/showseriouserrorpage?e=" + errorMessage;
            urlRequest = new URLRequest(windowServiceURL, "POST");
        } catch (MalformedURLException e) {
            PredixSDKLogger.error(this, e.getLocalizedMessage());
            // If the URL cannot be built, the error is only logged and no page is requested.
            return;
        }

        // Both handler methods are empty, so the outcome of showing the page is never observed.
        ServiceSession serviceSession = new ServiceSession(urlRequest, new URLResponse(), new PMAPIResponseHandler() {
            @Override
            public void responseReturn(URLResponse response) {}

            @Override
            public void requestComplete(URLResponse response) {}
        });

        serviceRouter.processRequest(serviceSession);
    }

    public NotificationSender getNotificationSender() {
        return platform.getNotificationSender();
    }

    public NotificationRegistrar getNotificationRegistrar() {
        return platform.getNotificationRegistrar();
    }

    /**
     * Stop the system by calling the stop command the service system.  Sequential call to
     * this method will have no effect.
     * @throws InitializationException : The manager is in middle of starting up.
     */
    public void stop() throws InitializationException {
        // Only INITIALIZING is refused; STOPPING and IDLE just warn and return.
        if (state == PMMState.INITIALIZING) {
            throw new InitializationException("MobileManager: In the middle of system starting up.  " +
                    "Please check the manager state and try again once idle.");
        }

        if (state == PMMState.STOPPING || state == PMMState.IDLE) {
            PredixSDKLogger.warning("Mobile Manger stop called while it is already stopping or idle!");
            return;
        }

        // Set before teardown so that a start call made during it is refused by start's STOPPING
        // check.
        state = PMMState.STOPPING;

        networkReachabilityManager.stopListening();
        NotifyServiceManager.controller.stopNotificationsCapture();
        // This also removes BootService, which is why start registers it again on each run.
        serviceRouter.unregisterAllServices();

        state = PMMState.IDLE;
        PredixSDKLogger.trace("MobileManager: PredixMobileManager stopped.");
    }

    private void registerBootService() {
        // The router is given the class, not an instance.
        serviceRouter.registerService(BootService.class);
    }
}
