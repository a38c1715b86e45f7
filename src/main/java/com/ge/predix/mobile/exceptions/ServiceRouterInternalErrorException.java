/*
 * Checked exception for service router internal errors whose equality and hash depend only on the
 * localized message and the cause.
 */
package com.ge.predix.mobile.exceptions;

import java.util.Arrays;

/**
 * Exceptions related to executing local functions in the Predix mobile application
 */
public class ServiceRouterInternalErrorException extends Exception {

	public ServiceRouterInternalErrorException() {
		super();
	}

	public ServiceRouterInternalErrorException(String detailMessage) {
		super(detailMessage);
	}

	public ServiceRouterInternalErrorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ServiceRouterInternalErrorException(Throwable throwable) {
		super(throwable);
	}


	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ServiceRouterInternalErrorException)) {
			return false;
		}

		ServiceRouterInternalErrorException serviceRouterInternalErrorException = (ServiceRouterInternalErrorException) obj;
		Throwable cause1 = this.getCause();
		Throwable cause2 = serviceRouterInternalErrorException.getCause();
		String message1 = this.getLocalizedMessage();
		String message2 = serviceRouterInternalErrorException.getLocalizedMessage();
		// A null cause matches only a null cause. This check rejects a null here against a set
		// cause there, and the reverse fails in cause1.equals(null).
		if (cause1 == null && cause2 != null) {
			return false;
		}
		// Causes compare with their own equals, which for plain Throwables is identity.
		if (cause1 != null && !cause1.equals(cause2)) {
			return false;
		}
		if (message1 == null && message2 != null) {
			return false;
		}
		if (message1 != null && !message1.equals(message2)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the same two values that equals compares, so equal exceptions get equal hashes.
		return Arrays.hashCode(new Object[] { this.getLocalizedMessage(), this.getCause() });
	}
}
