/*
 * Declares a contract for routing service requests: register, unregister and count service
 * classes, pass each ServiceSession to processRequest, add service providers, and read or set a
 * secure-mode flag.
 */
package com.ge.predix.mobile.serviceFoundation;

import com.ge.predix.mobile.core.ServiceProvider;
import com.ge.predix.mobile.network.ServiceSession;

public interface ServiceRouter {
    public void registerService(Class<?> serviceClass);
    public void unregisterService(Class<?> serviceClass);
    public void unregisterAllServices();
    public boolean serviceIsRegistered(Class<?> serviceClass);
    public int serviceCount();

    public void processRequest(ServiceSession session);

    public boolean isInSecureMode();
    public void addServiceProvider(ServiceProvider serviceProvider);
    public void setSecureMode(boolean secureMode);
}
