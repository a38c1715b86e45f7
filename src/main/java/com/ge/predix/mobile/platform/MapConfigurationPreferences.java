package com.ge.predix.mobile.platform;

import com.ge.predix.mobile.core.ConfigurationPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple implementation of {@code ConfigurationPreferences} that uses HashMap to store the data.
 */
public class MapConfigurationPreferences implements ConfigurationPreferences {
    /**
     * Plain HashMap: null keys and values are accepted and access is not synchronized.
     */
    private final Map<String, Object> preferences;

    /**
     * Initializes a new instance with the given preference values
     * @param preferences the initial properties of the configuration.
     */
    public MapConfigurationPreferences(Map<String, Object> preferences) {
        if (preferences == null) {
            preferences = new HashMap<String, Object>();
        }
        // Copied, so later changes to the caller's map do not affect these preferences; null
        // starts empty.
        this.preferences = new HashMap<String, Object>(preferences);
    }

    @Override
    public Object getPreference(String key) {
        return preferences.get(key);
    }

    @Override
    public void setPreference(String key, Object value) {
        preferences.put(key, value);
    }

    @Override
    public void deletePreference(String key) {
        preferences.remove(key);
    }

    @Override
    public Map<String, Object> getAllPreferences() {
        // Returns a copy; changes to it are not written back.
        return new HashMap<String, Object>(preferences);
    }

    @Override
    public void deleteAllPreferences() {
        preferences.clear();
    }

    @Override
    public String toString() {
        return preferences.toString();
    }
}
