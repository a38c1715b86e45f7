/*
 * Stores SHA-512 digests of passwords, made by a jasypt password encryptor, in a properties file
 * keyed by user name, and checks passwords against them. updatePassword either stores a first
 * password or replaces one after checking the previous one, and each lookup resolves the stored
 * key through key().
 */
package com.ge.predix.mobile.util;

import com.ge.predix.mobile.logging.PredixSDKLogger;

import java.io.File;
import java.io.IOException;

import org.jasypt.digest.config.SimpleStringDigesterConfig;
import org.jasypt.util.password.ConfigurablePasswordEncryptor;

public class PWDEncryption {

	private final ConfigurationFileManager props;
	private final ConfigurablePasswordEncryptor encryptor;

	public PWDEncryption(File propertyFileLocation) {
		props = new ConfigurationFileManager(propertyFileLocation);

		// Use SHA-512 algorithm to generate a password hash,
		encryptor = new ConfigurablePasswordEncryptor();
		encryptor.setAlgorithm("SHA-512");

		// validate password regardless of Unicode normalization form
		SimpleStringDigesterConfig digesterConfig = new SimpleStringDigesterConfig();
		digesterConfig.setUnicodeNormalizationIgnored(true);
		encryptor.setConfig(digesterConfig);

		// Creating the file up front keeps contains from throwing FileNotFoundException; a failure
		// here is only logged.
		setupPropertiesFile();
	}

	public boolean storePassword(String username, String newPassword) {
		return updatePassword(username, newPassword, null);
	}

	public boolean updatePassword(String username, String newPassword, String previousPassword) {
		if (username == null) {
			String errorMsg = "Username is not provided.";
			PredixSDKLogger.error(getClass().getName(), errorMsg);
			throw new NullPointerException(errorMsg);
		}
		if (newPassword == null) {
			String errorMsg = "Password is not provided.";
			PredixSDKLogger.error(getClass().getName(), errorMsg);
			throw new NullPointerException(errorMsg);
		}
		// Without a previous password only a first password can be stored; a user who already has
		// one gets false.
		if (previousPassword == null) {
			if (!contains(username)) {
				return encryptPassword(username, newPassword);
			}
			return false;
		} else {
			// A non-null previous password must match the stored digest before the new one is
			// written.
			return replacePassword(username, previousPassword, newPassword);
		}
	}

	public boolean validatePassword(String username, String password) {
		if (username == null || password == null) {
			return false;
		}
		String encryptedPassword;
		try {
			// read returns null when the key is absent, and a read failure counts as a mismatch.
			encryptedPassword = props.read(key(username));
		} catch (IOException e) {
			PredixSDKLogger.error(getClass().getName(), e.getLocalizedMessage());
			return false;
		}
		return encryptor.checkPassword(password, encryptedPassword);
	}

	public boolean contains(String username) {
		if (username == null) {
			return false;
		} else {
			try {
				// File errors are logged and reported as the user being absent.
				return props.contains(key(username));
			} catch (IOException e) {
				PredixSDKLogger.error(getClass().getName(), e.getLocalizedMessage());
			}
		}
		return false;
	}

	private boolean encryptPassword(String username, String password) {
		String encryptedPassword = encryptor.encryptPassword(password);
		try {
			// The plain user name is the key here, even for users first found under the hash code
			// key.
			props.write(username, encryptedPassword);
			return true;
		} catch (IOException e) {
			PredixSDKLogger.error(getClass().getName(), e.getLocalizedMessage());
		}
		return false;
	}

	private boolean replacePassword(String username, String previousPassword, String newPassword) {
		if (validatePassword(username, previousPassword)) {
			return encryptPassword(username, newPassword);
		} else {
			String errorMsg = "Previous password is incorrect.";
			PredixSDKLogger.error(getClass().getName(), errorMsg);
		}
		return false;
	}

	/**
	 * Passwords are kept under the user name. One stored before under the user name's hash code is
	 * still read until the user stores a new one.
	 */
	private String key(String username) throws IOException {
		String hashCodeKey = String.valueOf(username.hashCode());
		// For "bob" the hash code key is used only when "bob" is absent and that key exists; each
		// contains call reads the file again.
		return !props.contains(username) && props.contains(hashCodeKey) ? hashCodeKey : username;
	}

	private void setupPropertiesFile() {
		if (!props.exists()) {
			try {
				props.create();
			} catch (IOException e) {
				PredixSDKLogger.error(getClass().getName(), e.getLocalizedMessage());
			}
		}
	}

}
