package com.ge.predix.mobile.util;

import java.util.List;

public class ListUtil {

	/**
	 * Joins the items of the list, each followed by the delimiter, and drops
	 * the last character. Returns null for a null or empty list.
	 */
	public static String separateListByDelimiter(List<String> list, String delimiter) {
		if (list == null || list.size() == 0) {
			return null;
		}

		StringBuilder stringBuilder = new StringBuilder();

		for (String string : list) {
			stringBuilder.append(string).append(delimiter);
		}

		// Removes only one character, e.g. ["a","b"] with ", " gives "a, b,".
		stringBuilder.deleteCharAt(stringBuilder.length() - 1);

		return stringBuilder.toString();
	}
}
