package com.ge.predix.mobile.core;

import java.lang.reflect.Field;
import java.net.URL;

/**
 * Util that registers itself to {@link java.net.URL URL} class so that URL instances can use our own version of
 * {@link java.net.URLStreamHandler URLStreamHandler}. There is no need to register self more than once. So multiple
 * attempts to register priority stream handler is no-op.
 */
class URLProtocolHandler {

    // Logic used by registerSelf and unregisterSelf.
    private static boolean isRegistered = false;


    /**
     * Register self to the system.
     *
     * @param urlStreamProtocolHandlerFactory - the URLStreamProtocolHandlerFactory to be registered.
     */
    static void registerSelf(URLStreamProtocolHandlerFactory urlStreamProtocolHandlerFactory) {
        if (isRegistered) {
            // no need to register stream handler more than once.
            return;
        }

        URL.setURLStreamHandlerFactory(urlStreamProtocolHandlerFactory);
        isRegistered = true;
    }

    /**
     * Unregister self from the system. This is not public.
     */
    static void unregisterSelf() throws Exception {
        resetStreamHandlerFactory();
        isRegistered = false;
    }

    /*
     * Reset stream protocol handler factory.
     */
    private static void resetStreamHandlerFactory() throws Exception {
        // clear the cached protocol handler factory instance first.
        try {
            Field factoryField = getURLPrivateField("streamHandlerFactory", "factory");
            factoryField.set(null, null);
        } catch (IllegalAccessException e) {
            throw new Error("Could not access factory field on URL class: {}", e);
        }
        // then set the objects URLStreamHandlerFactory to null
        URL.setURLStreamHandlerFactory(null);
    }


    private static Field getURLPrivateField(final String field, final String altFieldName) throws Exception {
        Field factoryField;
        try {
            factoryField = privateURLFieldForName(field);
        } catch (Exception e) {
            if (altFieldName == null) {
                throw e;
            } else {
                factoryField = privateURLFieldForName(altFieldName);
            }
        }
        factoryField.setAccessible(true);
        return factoryField;
    }

    private static Field privateURLFieldForName(final String name) throws Exception {
        try {
            return URL.class.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            throw new Exception("No such field " + name + " in class URL");
        }
    }
}
