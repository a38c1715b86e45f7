/*
 * Supplies the device id for the encryption key and the storage file.
 */
package com.ge.predix.mobile.util;

import java.io.File;

public interface SecureStorageRequirements {
	byte[] getDeviceID();
	File getStoragePropertiesFile();
}
