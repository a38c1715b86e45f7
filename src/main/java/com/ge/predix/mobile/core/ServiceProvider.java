package com.ge.predix.mobile.core;

/**
 * Interface for providers that create service instances.
 * @see ReflectionServiceProvider
 */
public interface ServiceProvider {
	
	/**
	 * Check if we can create the given service class.
	 * @param serviceClass Class to check.
	 * @return true if this provider can create an instance of serviceClass, false otherwise.
	 */
	boolean canServiceClass(Class<?> serviceClass);

	/** 
	 * Create an instance of serviceClass. Call canServiceClass first to make sure you can.
	 * @param serviceClass Class to use to create service
	 * @return instance of serviceClass
	 */
    Object createServiceForClass(Class<?> serviceClass);
}
