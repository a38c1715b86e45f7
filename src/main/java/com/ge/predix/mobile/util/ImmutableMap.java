package com.ge.predix.mobile.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds read-only maps from key and value pairs, so no one switches out the map for bogus data.
 */
public class ImmutableMap<K, V> {

	/**
	 * An instance carries the key and value types for the of methods.
	 */
	public ImmutableMap() {
	}

	/**
	 * A repeated key keeps its first position, but the later value replaces the earlier one.
	 */
	public Map<K, V> of(K k1, V v1, K k2, V v2) {
		return fromPairs(k1, v1, k2, v2);
	}

	public Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4) {
		return fromPairs(k1, v1, k2, v2, k3, v3, k4, v4);
	}

	public Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5) {
		return fromPairs(k1, v1, k2, v2, k3, v3, k4, v4, k5, v5);
	}

	@SuppressWarnings("unchecked")
	private Map<K, V> fromPairs(Object... keysAndValues) {
		Map<K, V> map = new LinkedHashMap<K, V>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
		}
		// No other reference to the backing map leaves this method, so the returned map cannot
		// change.
		return Collections.unmodifiableMap(map);
	}
}
