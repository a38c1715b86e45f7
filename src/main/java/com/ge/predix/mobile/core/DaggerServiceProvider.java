/*
 * Supplies services from a Dagger object graph. A class counts as serviceable only if the injected
 * module lists it in injects, and instances come from the graph's get. Both fields must be
 * injected before either method is used.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.PredixSDKLogger;

import dagger.Module;
import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class DaggerServiceProvider implements ServiceProvider {

    @Inject
    ObjectGraph objectGraph;
    @Inject
    Module daggerModule;
    
    @Override
    public boolean canServiceClass(Class serviceClass) {
        List<Class<?>> classes = Arrays.asList(daggerModule.injects());
        
        return classes.contains(serviceClass);
    }

    @Override
    @SuppressWarnings({"unchecked","rawtypes"})
    public Object createServiceForClass(Class<?> serviceClass) {
        // A null graph fails here with a RuntimeException and a clear message instead of a later
        // NullPointerException.
        if (null == objectGraph) {
            throw new RuntimeException("ObjectGraph not properly set");
        }
        PredixSDKLogger.trace(this, "Creating service: "+serviceClass.getCanonicalName());
        return objectGraph.get(serviceClass);
    }


}
