package com.ge.predix.mobile.util;

/**
 * This is basic assertion/comparison logic
 *
 */
public class Logic {
	/**
	 * Determines whether two objects are equal
	 * 
	 * @param expectedValue
	 * @param actualValue
	 * @return true if equal, false if not
	 */
	public static boolean isEqual(Object expectedValue, Object actualValue) {
		// actualValue's equals decides, so a null expected value with a non-null actual value
		// gives false.
		return (null == expectedValue && null == actualValue) || null != actualValue
				&& actualValue.equals(expectedValue);
	}

}
