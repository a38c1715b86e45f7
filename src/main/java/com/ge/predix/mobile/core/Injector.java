/*
 * Declares one call that injects into an object using a ViewInterface.
 */
package com.ge.predix.mobile.core;

interface Injector {
	void inject(Object obj, ViewInterface viewInterface);
}
