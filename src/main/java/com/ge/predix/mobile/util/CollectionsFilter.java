package com.ge.predix.mobile.util;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to filter the collections (list or array)
 *
 * @param <T>
 *            represents the generic collection object
 */
public class CollectionsFilter<T> {
	/**
	 * Set by with(); findAll and find both iterate it, so with() must be called first.
	 */
	private List<T> currentCollection;

	// Find all the items in the current collection that match the condition specified by the predicate
	public List<T> findAll(Predicate<T> predicate) {
		// A new list in the source order; the searched collection is not changed.
		List<T> result = new ArrayList<T>();

		for (T each : currentCollection) {
			if (predicate.matches(each))
				result.add(each);
		}
		return result;

	}

	// Specifies the collection to be searched.
	public CollectionsFilter<T> with(List<T> collection) {
		this.currentCollection = collection;
		// Returns this so calls can chain, e.g. filter.with(list).find(predicate).
		return this;
	}

	// Returns the first occurrence in the current collection that matches the conditions specified by the predicate.
	public T find(Predicate<T> predicate) {
		// Returns null for a null predicate or no match, and also for a matching null element.
		T toReturn = null;
		if (null == predicate) {
			return toReturn;
		}
		for (T each : currentCollection) {
			if (predicate.matches(each)) {
				toReturn = each;
				break;
			}
		}
		return toReturn;
	}

	public interface Predicate<T> {
		public boolean matches(T t);
	}
}
