package com.ge.predix.mobile.core;

import java.util.Map;

/**
 * Key-value store for configuration values, read by the configuration loader for PREFERENCES
 * locations.
 */
public abstract interface ConfigurationPreferences
{

	/**
	 * get a preference
	 * @param key
	 * 		Key used to retrieve the preference
	 * @return
	 * 		Value of the preference
	 */
	public Object getPreference(String key);

	
	/**
	 * set a preference
	 * @param key
	 * 		The key
	 * @param value
	 * 		the preference value .	
	 */
	public void setPreference(String key, Object value);

	
	/**
	 * delete a preference
	 * @param key
	 * 		The preference key
	 */
	public void deletePreference(String key);

	
	/**
	 * get all preferences
	 * @return
	 * 		a map of the key-value preferences
	 */
	public Map<String, Object> getAllPreferences();

	
	/**
	 * delete all preferences
	 */
	public void deleteAllPreferences();

}
