/*
 * Holds the app-wide platform services on one shared object, `Platform.instance`, so core classes
 * can reach them without passing references around. Each service starts out null and is filled in
 * by its setter. Each getter returns whatever was last stored, without checking it. The URL and
 * alert helpers forward to the window view, but do nothing while no window view has been set.
 * `PredixConnectionManager` reads the authentication manager from here, and it posts reachability
 * changes through the notification sender obtained here.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.platform.CookieStorage;
import com.ge.predix.mobile.platform.CustomSchemeHandler;
import com.ge.predix.mobile.platform.NotificationRegistrar;
import com.ge.predix.mobile.platform.NotificationSender;
import com.ge.predix.mobile.platform.PlatformContext;
import com.ge.predix.mobile.platform.WindowView;

import java.util.Map;

/**
 * @exclude
 */
public class Platform {

    /* Static Members */

    static public final Platform instance = new Platform();

    /**
     * Every field stays null until its setter runs, and nothing here enforces an order of setup,
     * so callers of a getter must cope with null.
     */
    private PlatformContext context = null;
    private WindowView windowView = null;
    private PredixConnectionManager predixConnectionManager;
    private DBManager dbManager;
    private PredixLocalNotificationManager localNotificationManager;
    private CookieStorage cookieStorage;
    private Authentication authenticationManager;
    private URLStreamProtocolHandlerFactory urlStreamProtocolHandlerFactory;


    /**
     * The constructor is package-private, so code outside this package works with the single
     * `instance` rather than creating its own.
     */
    Platform() {
    }

    public PlatformContext context() {
        return context;
    }

    public WindowView windowView() {
        return windowView;
    }

    public void setContext(PlatformContext context) {
        this.context = context;
    }

    public void setWindowView(WindowView windowView) {
        this.windowView = windowView;
    }

    void setCookieStorage(CookieStorage store){
        cookieStorage = store;
    }

    CookieStorage getCookieStorage(){
        return cookieStorage;
    }

    public PredixConnectionManager connectionManager() {
        return this.predixConnectionManager;
    }

    public void setPredixConnectionManager(PredixConnectionManager predixConnectionManager) {
        this.predixConnectionManager = predixConnectionManager;
    }

    public void loadURL(String url) {
        // This passes null parameters, so both overloads share the same guard against a missing
        // window view.
        loadURL(url, null);
    }

    public void loadURL(String url, Map parameters) {
        // Without a window view the request is dropped, not queued, and a later `setWindowView`
        // does not replay it.
        if (windowView == null)
            return;
        windowView.loadURL(url, parameters);
    }

    public void showAlert(String message, String route, String method) {
        if (windowView == null)
            return;

        // The message, route and method are passed to `showDialog` unchanged.
        windowView.showDialog(message, route, method);
    }

    public CustomSchemeHandler getCustomSchemeHandler() {
        return windowView.customSchemeHandler();
    }

    public DBManager getDbManager() {
        return dbManager;
    }

    public void setDbManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    /**
     * The registrar and the sender both come from `NotificationBus.defaultInstance()`, so
     * listening and posting use the same bus call.
     */
    public NotificationRegistrar getNotificationRegistrar() {
        return NotificationBus.defaultInstance();
    }

    public NotificationSender getNotificationSender() {
        return NotificationBus.defaultInstance();
    }

    public PredixLocalNotificationManager LocalNotificationManager() {
        return localNotificationManager;
    }

    public void setLocalNotificationManager(PredixLocalNotificationManager localNotificationManager) {
        this.localNotificationManager = localNotificationManager;
    }

    /**
     * `PredixConnectionManager` reads this during each connectivity check to decide whether to add
     * `OfflineAuthenticated`.
     */
    Authentication getAuthenticationManager() {
        return authenticationManager;
    }

    void setAuthenticationManager(Authentication instance) {
        authenticationManager = instance;
    }

    public void setUrlStreamProtocolHandlerFactory(URLStreamProtocolHandlerFactory urlStreamProtocolHandlerFactory) {
        this.urlStreamProtocolHandlerFactory = urlStreamProtocolHandlerFactory;
        // Storing the factory and registering it with `URLProtocolHandler` happen together here,
        // while the getter only returns the stored value.
        URLProtocolHandler.registerSelf(this.urlStreamProtocolHandlerFactory);
    }

    public URLStreamProtocolHandlerFactory getUrlStreamProtocolHandlerFactory() {
        return  this.urlStreamProtocolHandlerFactory;
    }
}
