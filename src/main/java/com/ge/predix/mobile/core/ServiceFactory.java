/*
 * Creates service instances by asking registered providers in turn, newest first, and returning
 * the first one that succeeds; the constructor's reflection provider is therefore tried last.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.PredixSDKLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory to create service classes.
 */
class ServiceFactory {
	
	List<ServiceProvider> serviceProviders = new ArrayList<ServiceProvider>();

	ServiceFactory()
	{
		addServiceProvider(new ReflectionServiceProvider());
	}

	Object createServiceForClass(Class<?> serviceClass) {
		List<ServiceProvider> list;
		if (serviceProviders == null)
			list = new ArrayList<ServiceProvider>();
		else
			list = serviceProviders;
		
		// clone in case the list is changed while we are iterating over it
		list = new ArrayList<ServiceProvider>(list);

		for (ServiceProvider sp : list) {
			if (sp.canServiceClass(serviceClass)) {
				// If a provider accepts the class but throws, the failure is logged and the next
				// provider is tried; null is returned when none succeed.
				try
				{
					return sp.createServiceForClass(serviceClass);
				}
				catch (Exception e)
				{
					PredixSDKLogger.warning(ServiceFactory.class.getName(), "Attempted to create class with provider " + sp + " that said it could create the class but it failed: " + e.getLocalizedMessage());
				}
			}
		}
		return null;
	}

	void addServiceProvider(ServiceProvider serviceProvider) {
		// Inserting at index 0 gives later providers priority.
		serviceProviders.add(0, serviceProvider);
	}
}
