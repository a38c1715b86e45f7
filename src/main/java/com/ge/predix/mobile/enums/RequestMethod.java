/*
 * HTTP methods. fromString treats null as GET, upper-cases other input, and throws
 * IllegalArgumentException for unknown names.
 */
package com.ge.predix.mobile.enums;

/**
 * HTTP Methods
 */
public enum RequestMethod {
	GET, HEAD, POST, PUT, OPTIONS, DELETE;

	public static RequestMethod fromString(String method) {
		if (method == null) {
			return GET;
		}
        return valueOf(method.toUpperCase());
	}

}
