package com.ge.predix.mobile.platform;

import com.couchbase.lite.Context;

/**
 * The API to be implemented by the Predix SDK to provide Couchbase Lite with a context.
 */
public interface PlatformContext extends Context { }
