package com.ge.predix.mobile.util;

import java.util.Map;

/**
 * A map value extractor. This is a wrapper for a map which
 * allows for the raw map to be protected when a map is passed from one
 * component to another.
 */
public class SafeMapValueExtractor {
	/**
	 * Holds the caller's map as passed, so later changes to that map show through.
	 */
	private final Map map;

	public SafeMapValueExtractor(Map map) {
		this.map = map;
	}
	
	/**
	 * Returns the value associated with a key only if the key exists within the map and
	 * is of the same type as the user provided expectedClassType parameter.
	 * 
	 * @param key
	 * @param expectedClassType		Class for the expected type of the value
	 * @return	Null if no value corresponds to the specified key or if the corresponding value is not of the expectedClassType
	 * 			or if the map is null.  Otherwise, returns the value.
	 */
	public <T> T get(Object key, Class<T> expectedClassType) {
		if (this.map == null) {
			return null;
		}
		Object value = this.map.get(key);
		// Subclasses match too, e.g. an Integer for Number.class. int.class never matches because
		// values are boxed. A null value and a missing key both give null.
		if (value != null && expectedClassType.isAssignableFrom(value.getClass())) {
			return expectedClassType.cast(value);
		} else {
			return null;
		}
	}
}
