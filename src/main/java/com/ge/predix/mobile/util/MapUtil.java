/*
 * Builds a map from alternating key and value arguments and caches a "key=value;" rendering made
 * once in the constructor, so later changes to the map do not show in asString.
 */
package com.ge.predix.mobile.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapUtil<K, V> {
	private final Map<K, V> map;
	private StringBuilder stringBuilder;

	public MapUtil(Object... tuples) {
		this(MapUtil.<K, V>toMap(tuples));
	}

	public MapUtil(Map<K, V> map) {
		this.map = map;

		this.stringBuilder = new StringBuilder();

		for (Map.Entry<K, V> each : map.entrySet()) {
			stringBuilder.append(each.getKey());
			stringBuilder.append("=");
			stringBuilder.append(each.getValue());
			stringBuilder.append(";");
		}
	}

	public String asString() {
		return stringBuilder.toString();
	}

	public Map<K, V> asMap() {
		return map;
	}

	private static <K, V> Map<K, V> toMap(Object[] tuples) {
		Map<K, V> result = new LinkedHashMap<K, V>();

		for (int i = 0; i < tuples.length; i++) {
			if (i + 1 >= tuples.length) {
				// An odd trailing key gets a null value: ("a", 1, "b") yields {a=1, b=null} and
				// "a=1;b=null;".
				result.put((K) tuples[i], null);
			} else {
				result.put((K) tuples[i], (V) tuples[++i]);
			}
		}
		return result;
	}
}
