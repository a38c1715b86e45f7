package com.ge.predix.mobile.enums;

/**
 * Enumeration that defines a wait state for waiting on result data from a request.
 */
public enum WaitState {
	/**
	 * This marks whether a request's result is still pending.
	 */
	Waiting,
	NotWaiting
}
