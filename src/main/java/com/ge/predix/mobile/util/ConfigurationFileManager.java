/*
 * Keeps string properties in one file on disk, reading the whole file before each lookup and
 * rewriting it in full on each write. All reads and writes go through one shared Properties
 * object, and each load merges the file's entries into it rather than replacing them. A value may
 * carry a prompt after the ";;" delimiter; read returns the part before it and readPrompt the part
 * after. Callers that pass encrypted as true have the key replaced by the decimal text of its
 * hashCode, so the same flag must be used when reading it back.
 */
package com.ge.predix.mobile.util;

import com.ge.predix.mobile.logging.PredixSDKLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ConfigurationFileManager {

	/**
	 * Separates a stored value from its prompt; split treats it as a regex, but semicolons have no
	 * special meaning there.
	 */
	private final String PROMPT_DELIMITER = ";;";

	private File configurationFile;
	private Properties props;

	public ConfigurationFileManager(File configurationFile) {
		this.configurationFile = configurationFile;
		props = new Properties();

	}

	public void write(String propName, String propValue) throws IOException {
		store(propName, propValue, null);
	}

	public void writeWithPrompt(String propName, boolean encrypted, String propValue, String promptToRead)
			throws IOException {
		if (encrypted) {
			// The key becomes the decimal text of its hash code, so "a" is stored as "97".
			propName = String.valueOf(propName.hashCode());
		}
		store(propName, propValue, promptToRead);
	}

	/**
	 * Creates the file if needed, then loads, updates and rewrites every entry, so a value written
	 * here replaces any earlier one under the same key.
	 */
	private void store(String propName, String propValue, String promptToRead) throws IOException {
		/*
		 * If file doesn't already exist on the disk
		 */
		if (!configurationFile.exists()) {
			create();
		}

		FileOutputStream fileOut = null;
		FileInputStream fileIn = null;

		try {
			// load existing values
			fileIn = new FileInputStream(configurationFile);
			// Loading first keeps the entries already in the file, since store below writes the
			// whole set back.
			props.load(fileIn);

			// set new values
			if (promptToRead != null) {
				props.setProperty(propName, propValue + PROMPT_DELIMITER + promptToRead);
			} else {
				props.setProperty(propName, propValue);
			}

			// write new values
			fileOut = new FileOutputStream(configurationFile);

			props.store(fileOut, "Predix Mobile Configuration");

		} catch (IOException e) {

			String errorMsg = "Unable to open or write " + configurationFile + ". " + e.getLocalizedMessage();
			PredixSDKLogger.error(getClass().getName(), errorMsg);
			throw new IOException(errorMsg, e);
		} finally {
			if (fileIn != null) {
				fileIn.close();
			}
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e) {
					String errorMsg = "Unable to close " + configurationFile + ". " + e.getLocalizedMessage();
					PredixSDKLogger.error(getClass().getName(), errorMsg);
					throw new IOException(errorMsg, e);
				}
			}
		}
	}

	public String read(String propName) throws IOException {
		String returnPropValue = null;
		if (contains(propName)) {
			props = loadFile(configurationFile);
			returnPropValue = props.getProperty(propName);

			// Drops the prompt, so "A1B2;;Enter PIN" yields "A1B2"; a key that is not present
			// gives null.
			if (returnPropValue.contains(PROMPT_DELIMITER)) {
				returnPropValue = returnPropValue.split(PROMPT_DELIMITER)[0];
			}
		}
		return returnPropValue;
	}

	public String readPrompt(String propName, boolean encrypted) throws IOException {
		String returnPropValue = null;

		if (encrypted) {
			propName = String.valueOf(propName.hashCode());
		}

		if (contains(propName)) {
			props = loadFile(configurationFile);
			returnPropValue = props.getProperty(propName);

			if (returnPropValue.contains(PROMPT_DELIMITER)) {
				// The limit of 2 keeps every later ";;" inside the prompt, so "X;;a;;b" yields
				// "a;;b"; a value without a delimiter gives null.
				returnPropValue = returnPropValue.split(PROMPT_DELIMITER, 2)[1];
			} else {
				returnPropValue = null;
			}
		}
		return returnPropValue;
	}

	public boolean replacePrompt(String propName, boolean encrypted, String newPromptToRead) throws IOException {
		boolean isReplace = false;

		if (encrypted) {
			propName = String.valueOf(propName.hashCode());
		}

		if (contains(propName)) {
			props = loadFile(configurationFile);

			String retrievedPropvalue = props.getProperty(propName);

			if (retrievedPropvalue.contains(PROMPT_DELIMITER)) {
				String propValue = retrievedPropvalue.split(PROMPT_DELIMITER)[0];
				// The key was already hashed above, so false is passed to keep it from being
				// hashed a second time; a value with no stored prompt returns false.
				writeWithPrompt(propName, false, propValue, newPromptToRead);

				isReplace = true;
			}
		}
		return isReplace;
	}

	public boolean delete() {
		boolean isDeleted = false;
		if (configurationFile.exists()) {
			isDeleted = configurationFile.delete();
		}

		return isDeleted;
	}

	public boolean create() throws IOException {
		try {
			// Parent directories are made first; createNewFile returns false when the file already
			// exists.
			configurationFile.getAbsoluteFile().getParentFile().mkdirs();
			return configurationFile.createNewFile();
		} catch (IOException e) {
			String errorMsg = "Unable to create " + configurationFile + ". " + e.getLocalizedMessage();
			PredixSDKLogger.error(getClass().getName(), errorMsg);
			throw new IOException(errorMsg, e);
		}
	}

	public boolean exists() {
		return configurationFile.exists();
	}

	/**
	 * Throws FileNotFoundException when the file is missing, and read, readPrompt and
	 * replacePrompt pass that on to their callers.
	 */
	public boolean contains(String propName) throws IOException {
		if (configurationFile != null && configurationFile.exists()) {
			try (FileInputStream fileIn = new FileInputStream(configurationFile)) {
				props.load(fileIn);
			} catch (IOException e) {
				String errorMsg = "Unable to open " + configurationFile + ". " + e.getLocalizedMessage();
				PredixSDKLogger.error(getClass().getName(), errorMsg);
				throw new IOException(errorMsg, e);
			}
			return props.containsKey(propName);
		}
		throw new FileNotFoundException(configurationFile + " (No such file or directory)");
	}

	private Properties loadFile(File configurationFile) throws IOException {
		try (FileInputStream fileIn = new FileInputStream(configurationFile)) {
			props.load(fileIn);
		} catch (IOException e) {
			String errorMsg = e.getLocalizedMessage();
			PredixSDKLogger.error(getClass().getName(), errorMsg);
			throw new IOException(errorMsg, e);
		}

		return props;
	}
}
