/*
 * Encrypts string values with AES under a key taken from the device id and stores them as
 * uppercase hex in a properties file through ConfigurationFileManager. Entries are kept under the
 * hash code of the data key, optionally followed by a prompt, and decryptData reverses these steps
 * to return the plain text.
 */
package com.ge.predix.mobile.util;

import com.ge.predix.mobile.logging.PredixSDKLogger;

import java.io.IOException;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DataEncryption {

	private final SecureStorageRequirements secureStorageRequirements;
	private static final int SIXTEEN_BYTES = 16;
	private static final String AES128 = "AES";

	/**
	 * Fails fast with NullPointerException when the requirements or the device id are missing, so
	 * later key generation can assume both exist.
	 */
	public DataEncryption(SecureStorageRequirements secureStorageRequirements) {
		this.secureStorageRequirements = secureStorageRequirements;

		if (this.secureStorageRequirements == null) {
			String errorMsg = "Secure Storage Requirements are not provided.";
			PredixSDKLogger.error(getClass().getName(), errorMsg);
			throw new NullPointerException(errorMsg);
		}
		byte[] deviceID = this.secureStorageRequirements.getDeviceID();
		if (deviceID == null) {
			String errorMsg = "Unable to create encryption key. Device Unique ID is empty.";
			PredixSDKLogger.error(getClass().getName(), errorMsg);
			throw new NullPointerException(errorMsg);
		}
	}

	private Key generateKey() {
		// The first 16 bytes of the device id form a 128-bit key; shorter ids are padded with zero
		// bytes and longer ones cut.
		byte[] sixteenBytesFromDeviceID = Arrays.copyOf(secureStorageRequirements.getDeviceID(), SIXTEEN_BYTES);
		return new SecretKeySpec(sixteenBytesFromDeviceID, AES128);
	}

	public void encryptData(String dataKey, String data) {
		encryptData(dataKey, data, null);
	}

	public void encryptData(String dataKey, String data, String promptToRead) {
		if (dataKey == null) {
			String errorMsg = "Data Key is not provided.";
			PredixSDKLogger.error(getClass().getName(), errorMsg);
			throw new NullPointerException(errorMsg);
		}
		if (data == null) {
			String errorMsg = "Data is not provided.";
			PredixSDKLogger.error(getClass().getName(), errorMsg);
			throw new NullPointerException(errorMsg);
		}
		if (promptToRead == null) {
			String msg = "PromptToRead is not provided.";
			PredixSDKLogger.info(getClass().getName(), msg);
		}

		try {
			Key key = generateKey();
			// The plain "AES" name leaves mode and padding to the provider default; decryptData
			// uses the same name, so both directions match.
			Cipher cipher = Cipher.getInstance(AES128);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encVal = cipher.doFinal(data.getBytes());

			ConfigurationFileManager configurationFileManager = new ConfigurationFileManager(
					secureStorageRequirements.getStoragePropertiesFile());
			if (promptToRead != null) {
				// writeWithPrompt hashes the key itself, while the branch below hashes it
				// explicitly, so both paths store under the same entry. Radix 16 pads bytes below
				// 0x10 with a zero, so 0x0A becomes "0A" and every byte takes two characters.
				configurationFileManager.writeWithPrompt(dataKey, true,
						ByteArrayHexStringConverter.byteArrayToHexString(encVal, SIXTEEN_BYTES), promptToRead);
			} else {
				configurationFileManager.write(String.valueOf(dataKey.hashCode()),
						ByteArrayHexStringConverter.byteArrayToHexString(encVal, SIXTEEN_BYTES));
			}
		} catch (Exception e) {
			// Failures are only logged, so the method returns normally whether or not the value
			// was stored.
			PredixSDKLogger.error(getClass().getName(), e.getLocalizedMessage());
		}
	}

	public String decryptData(String dataKey) throws IOException {

		if (dataKey == null) {
			String errorMsg = "Data Key is not provided.";
			PredixSDKLogger.error(getClass().getName(), errorMsg);
			throw new NullPointerException(errorMsg);
		}

		ConfigurationFileManager configurationFileManager = new ConfigurationFileManager(
				secureStorageRequirements.getStoragePropertiesFile());

		// contains throws FileNotFoundException if the file does not exist; a missing entry or a
		// decryption failure gives null instead.
		if (configurationFileManager.contains(String.valueOf(dataKey.hashCode()))) {
			try {
				Key key = generateKey();
				Cipher cipher = Cipher.getInstance(AES128);
				cipher.init(Cipher.DECRYPT_MODE, key);

				// read strips any stored prompt, leaving only the hex cipher text.
				String data = configurationFileManager.read(String.valueOf(dataKey.hashCode()));
				byte[] decryptedValue = cipher
						.doFinal(ByteArrayHexStringConverter.hexStringToByteArray(data, SIXTEEN_BYTES));

				return new String(decryptedValue);
			} catch (Exception e) {
				PredixSDKLogger.error(getClass().getName(), e.getLocalizedMessage());
			}
		}
		return null;
	}
}
