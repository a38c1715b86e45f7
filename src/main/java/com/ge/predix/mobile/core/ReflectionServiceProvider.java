/*
 * Service provider that accepts any class and builds it through the class's no-argument
 * constructor. If creation throws, the provider prints the stack trace, logs the reason and
 * returns null instead of propagating the exception.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.PredixSDKLogger;

class ReflectionServiceProvider implements ServiceProvider {

    @Override
    public boolean canServiceClass(Class<?> clazz) {
        return true;
    }

    @Override
    public Object createServiceForClass(Class<?> clazz) {

        PredixSDKLogger.trace(this, "Creating service: " + clazz.getCanonicalName());
        try {
            return clazz.newInstance();
        }
        catch (Exception e) {
            e.printStackTrace();
            PredixSDKLogger.error(String.format("Invalid service class: service %s does not have a default constructor.%n%s: %s", clazz.getCanonicalName(), e.getClass().getName(), e.getMessage()));
            return null;
        }
    }
}
