package com.ge.predix.mobile.core;

import java.util.Map;

/**
 * Returned entries are merged over the built-in version keys. A null return adds nothing, and a
 * thrown exception is logged and skipped.
 */
public interface VersionServiceAddendumProvider {
	/**
	 * A map of key-value pairs to be added to the output of VersionService.
	 * @return may return null
	 */
	public Map<String,String> getVersionServiceAddendum();
}
