package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.LoggingLevel;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.platform.Logger;

import java.io.InputStream;
import java.util.Properties;

class CoreConfigurationLoader {

	/**
	 * characters in a configuration file value which must be replaced to write to couchbase as an ID
	 */
	private static char[] internalInvalidIdCharacters = new char[] {'@','#','.','\\'};
	
	/**
	 * helper method striping invalid characters from the app name/version
	 * and generating the document id from them
	 */
	static String getPMAppDocumentId() {
		
		String pmAppName = getConfigurationItem(
				PredixMobileConfiguration.pmappDocumentNameConfigLocation,
				PredixMobileConfiguration.pmappDocumentNameKey);

		String pmAppVersion = getConfigurationItem(
				PredixMobileConfiguration.pmappDocumentVersionConfigLocation,
				PredixMobileConfiguration.pmappDocumentVersionKey);

		// A missing name or version is logged but not fatal; stripInvalidChars turns null into "".
		if (pmAppName == null || pmAppVersion == null) {
			PredixSDKLogger
					.error("ConfigurationLoader: unable to load pmApp name or version from configuration");
		}

		pmAppName = stripInvalidChars(pmAppName);
		pmAppVersion = stripInvalidChars(pmAppVersion);

		// For name "my.app" and version "1.0" the id is "app-my_app_1_0".
		return String.format("app-%s_%s", pmAppName, pmAppVersion);
	}
	
	/**
	 * Load configuration items
	 */
	static void loadConfiguration() {
		// The endpoint is loaded before the logging level, so endpoint errors are logged at the
		// level in effect before this load.
		loadServerEndpoint();
        loadConfiguredLoggingLevel();
	}
	
	/**
	 * Load the Predix Server endpoint
	 */
	static void loadServerEndpoint() {
		String endpoint = getConfigurationItem(
				PredixMobileConfiguration.serverEndpointConfigLocation,
				PredixMobileConfiguration.serverEndpointConfigKey);

		if (endpoint == null) {
			logConfigReadingError(
					"Server endpoint not found in configuration file under expected key: "
							+ PredixMobileConfiguration
									.serverEndpointConfigKey);
			// Leaves any earlier endpoint value unchanged.
			return;
		}

		/*
		 * Ensure endpoint is HTTPS
		 */
		endpoint = ensureEndpointIsHttps(endpoint);
		
		PredixMobileConfiguration.setServerEndpoint(endpoint);
	}
	
	private static String ensureEndpointIsHttps(String endpoint) {
		String hostname = endpoint.trim();
		if (hostname.startsWith("http://")) {
			hostname = hostname.substring(7);
		} else if (hostname.startsWith("https://")) {
			return hostname;
		}
		return "https://" + hostname;
	}
	
	/**
	 * Load configured logging level
	 */
	private static void loadConfiguredLoggingLevel() {
		String logLevelString = getConfigurationItem(
				PredixMobileConfiguration.defaultLoggingLevelConfigLocation,
				PredixMobileConfiguration.loggingLevelConfigKey);
		if (logLevelString != null) {
			PredixSDKLogger.setLoggingLevel(logLevelString);
		}
	}
		
	/**
	 * Get configuration item from specified location
	 * 
	 * @param location
	 * 		where the item is stored
	 * @param key
	 * 		the key of the item
	 * @return the item value, or null if not found
	 */
	static String getConfigurationItem(
			PredixMobileConfiguration.ConfigurationLocation location, String key) {
		
		switch (location) {
		case PREFERENCES:
			ConfigurationPreferences provider = PredixMobileConfiguration
					.ConfigurationPreferencesProvider;
			// A missing provider or key gives null, the same as not found.
			if (provider != null) {
				Object valueObj = provider.getPreference(key);
				if (valueObj != null) {
					return valueObj.toString();
				}
			}
			break;
		case PROPERTIES:
			Properties properties = readPropertyConfiguration();
			// The properties file is read again on each lookup.
			return properties.getProperty(key);
		default:
			break;
		}
		
		return null;
	}
	
	/**
	 * helper method to strip invalid ID characters from names in configuration files
	 * which cannot be written to couchbase as part of an ID
	 * 
	 * @param originalValue String containing invalid chars
	 * @return String with invalid chars replaced by an underscore, or an empty String for null
	 */
	private static String stripInvalidChars(String originalValue) {
		
		if (originalValue == null) {
			return "";
		}
		
		for (char c : internalInvalidIdCharacters) {
			originalValue = originalValue.replace(c, '_');
		}
		
		return originalValue;
	}
	

	private static Properties readPropertyConfiguration() {
		Properties prop = new Properties();
		InputStream inputStream = null;
		try {
			// The resource is looked up through Logger's class loader; a missing file gives empty
			// properties, so lookups return null.
			inputStream = Logger.class
					.getClassLoader()
					.getResourceAsStream(PredixMobileConfiguration.configurationPropertiesFilename);
			if (inputStream != null) {
				prop.load(inputStream);
			} else {
				logConfigReadingError("Could not read configuration file resource: "
								+ PredixMobileConfiguration.configurationPropertiesFilename);
			}
		} catch (Exception e) {
			logConfigReadingError("Exception reading configuration "
					+ "file resource " + PredixMobileConfiguration.configurationPropertiesFilename
					+ " : " + e.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					logConfigReadingError("Exception closing configuration "
							+ "file resource " + PredixMobileConfiguration.configurationPropertiesFilename
							+ " : " + e.toString());
				}
			}
		}

		return prop;
	}
	

	private static void logConfigReadingError(String logMsg) {
		PredixSDKLogger.log(LoggingLevel.error, logMsg);
		// Also printed to standard out so the message is visible even if logging is not set up
		// yet.
		System.out.println(logMsg);
	}

}
