/*
 * Declares one call reporting whether authentication succeeded.
 */
package com.ge.predix.mobile.core;

interface LoginCallback {
	
	public void authenticationComplete(boolean didAuthenticate);

}
