package com.ge.predix.mobile.core;

import com.ge.predix.mobile.annotations.PathVariable;
import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.ServiceSession;
import com.ge.predix.mobile.util.ConfigurationFileManager;
import com.ge.predix.mobile.util.DataEncryption;
import com.ge.predix.mobile.util.SecureStorageRequirements;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements SDK Secure storage API
 */
@RequestMapping(value = "/secstorage",isSecure= true)
public class SecureStorage {

	/** Key of the data to be stored */
	private final String KEY = "key";
	/** Value of the data to be stored */
	private final String VALUE = "value";
	/** Prompt to be displayed when accessing the stored data */
	private final String PROMPT_TO_READ = "promptToRead";
	/** Messages to be sent to the user */
	private final String RESPONSE_MESSAGE = "message";
	@Inject
	public TouchID touchID;
	@Inject
	public SecureStorageRequirements secureStorageRequirements;
	private final String SUPPORTED_KEY = "supported";
	private final String OWNER_KEY = "owner";
	private final String FAIL_REASON_KEY = "fail-reason";

	/**
	 * Stores the key value pair provided in the request body
	 * @param serviceSession - application request session
	 */
	@RequestMapping(value = "/", method = RequestMethod.POST)
	public void saveData(ServiceSession serviceSession) {
		JSONObject requestJSON = serviceSession.request().bodyAsJsonObject();

		// Both "key" and "value" must be present; any other fields except promptToRead are
		// ignored.
		if (requestJSON.has(KEY) && requestJSON.has(VALUE)) {
			try {
				DataEncryption dataEncryption = new DataEncryption(secureStorageRequirements);

				// Values go through toString, so non-string JSON values such as numbers are stored
				// as their text form.
				String storageKey = requestJSON.get(KEY).toString();
				String storageValue = requestJSON.get(VALUE).toString();

				// If promptToRead is present, its value is stored as the
				// prompt shown when this data is read.
				if (requestJSON.has(PROMPT_TO_READ)) {
					// Data stored with a prompt is later read back only after TouchID validation.
					// The save still happens before the support check, so an unsupported device
					// gets a 500 even though the data was written.
					String storagePromptValue = requestJSON.get(PROMPT_TO_READ).toString();
					dataEncryption.encryptData(storageKey, storageValue,
							storagePromptValue);
					sendTouchIDSupportedResponse(serviceSession,
							new JSONObject());
				}
				else {
					dataEncryption.encryptData(storageKey, storageValue);
					sendResponse(serviceSession, HttpURLConnection.HTTP_CREATED, new JSONObject().put(RESPONSE_MESSAGE,
							"Storage successful").toString());

				}
			} catch (JSONException e) {
				String errorMsg = e.getLocalizedMessage();
				PredixSDKLogger.error(this.getClass().getName(), errorMsg);
				sendResponse(serviceSession, HttpURLConnection.HTTP_BAD_REQUEST, new JSONObject().put(
						RESPONSE_MESSAGE, errorMsg).toString());
			}
		} else {
			String errorMsg = "Invalid request,incorrect JSON";
			PredixSDKLogger.error(this.getClass().getName(), errorMsg);
			sendResponse(serviceSession, HttpURLConnection.HTTP_BAD_REQUEST, new JSONObject().put(RESPONSE_MESSAGE, errorMsg).toString());
		}
	}

	/**
	 * Retrieves data from storage to be sent to the user
	 *
	 * @param serviceSession - application request session
	 * @param key - key value of the data
	 */
	@RequestMapping(value = "/{key}", method = RequestMethod.GET)
	public void retrieveData(ServiceSession serviceSession, @PathVariable String key) {
		// Get the Query in the URL sent by the user which is used to replace prompt
		String overridePrompt = serviceSession.request().url().getQuery();

		ConfigurationFileManager configurationFileManager = new ConfigurationFileManager(secureStorageRequirements.getStoragePropertiesFile());
		String prompt = null;

		// Replace the prompt with the value set by the user
		if (overridePrompt != null && overridePrompt.contains("=")) {
			try {
				// Everything after the first "=" is the prompt, empty for a query ending in "=".
				configurationFileManager.replacePrompt(key, true, overridePrompt.split("=", 2)[1]);
			} catch (IOException e) {
				String errorMsg = e.getLocalizedMessage();
				PredixSDKLogger.error(this.getClass().getName(), errorMsg);
				sendResponse(serviceSession, HttpURLConnection.HTTP_INTERNAL_ERROR, new JSONObject().put(
						RESPONSE_MESSAGE, errorMsg).toString());
				return;
			}
		}

		// Get the prompt to prompt the user to perform TouchID
		try {
			prompt = configurationFileManager.readPrompt(key, true);
		} catch (IOException e) {
			String errorMsg = e.getLocalizedMessage();
			PredixSDKLogger.error(this.getClass().getName(), errorMsg);
			sendResponse(serviceSession, HttpURLConnection.HTTP_INTERNAL_ERROR, new JSONObject().put(
					RESPONSE_MESSAGE, errorMsg).toString());
			return;
		}

		JSONObject jsonObject = new JSONObject();
		// The two branches are exclusive: with a prompt the response is sent later from the
		// TouchID callback, and without one it is sent immediately.
		if (prompt != null) {
			doTouchIDValidation(prompt, serviceSession, key,jsonObject);
		}

		// Send data to user if prompt is null
		if (prompt == null) {
			// No prompt was stored for this key, so the value is returned without TouchID.
			sendDecryptedData(serviceSession, key, true, jsonObject);
		}
	}

	/**
	 * Send data to user. If user is not owner the user will receive the given json object without the value.
	 *
	 * @param serviceSession - application request session
	 * @param key - key value of the data
	 * @param isOwner - boolean value to indicate if user is owner
	 * @param jsonObject - jsonObject which contains additional data to be sent to user
	 */
	private void sendDecryptedData(ServiceSession serviceSession, String key, boolean isOwner, JSONObject jsonObject) {
		// Send decrypted data to user only if user is owner.
		if (isOwner) {
			DataEncryption dataEncryption = new DataEncryption(secureStorageRequirements);
			String storageValue;
			try {
				storageValue = dataEncryption.decryptData(key);
			} catch (IOException e) {
				String errorMsg = e.getLocalizedMessage();
				PredixSDKLogger.error(this.getClass().getName(), errorMsg);
				jsonObject.put(RESPONSE_MESSAGE, errorMsg);
				sendResponse(serviceSession, HttpURLConnection.HTTP_INTERNAL_ERROR,jsonObject.toString());
				return;
			}
			// A null from decryptData is treated as an unknown key and answered with 404.
			if (storageValue == null) {
				String errorMsg = "Key is not found.";
				jsonObject.put(RESPONSE_MESSAGE,
						errorMsg);
				sendResponse(serviceSession, HttpURLConnection.HTTP_NOT_FOUND, jsonObject.toString());
				return;
			} else {
				jsonObject.put(VALUE, storageValue);
				sendResponse(serviceSession, HttpURLConnection.HTTP_OK, jsonObject.toString());
			}
		} else {
			// Send response without the stored value
			sendResponse(serviceSession, HttpURLConnection.HTTP_OK, jsonObject.toString());
		}
	}

	private void doTouchIDValidation(String prompt,
			final ServiceSession serviceSession, final String key,
			final JSONObject jsonObject) {
		// The response is sent asynchronously from this callback, so the session must stay usable
		// until TouchID completes.
		touchID.validate(prompt, new TouchIDCallback() {

			@Override
			public void onComplete(boolean supported, boolean isOwner,
					String result) {
				if (isOwner) {
					jsonObject.put(SUPPORTED_KEY, String.valueOf(supported));
					jsonObject.put(OWNER_KEY, String.valueOf(isOwner));
					sendDecryptedData(serviceSession, key, isOwner,
							jsonObject);
				} else {
					jsonObject.put(SUPPORTED_KEY, String.valueOf(supported));
					jsonObject.put(OWNER_KEY, String.valueOf(isOwner));
					// Only the failure path adds fail-reason; in both paths the caller gets HTTP
					// 200, and only the owner receives the value.
					jsonObject.put(FAIL_REASON_KEY, result);
					sendDecryptedData(serviceSession, key, isOwner,
							jsonObject);
				}
			}
		});
	}

	private void sendTouchIDSupportedResponse(ServiceSession serviceSession,
			JSONObject jsonObj) {
		// Reports 201 only when TouchID is supported; otherwise it returns 500 with a fail-reason.
		if (touchID.isSupported()) {
			jsonObj.put(RESPONSE_MESSAGE, "Storage successful");
			sendResponse(serviceSession, HttpURLConnection.HTTP_CREATED, jsonObj
					.toString());
		} else {
			jsonObj.put(SUPPORTED_KEY, "false");
			jsonObj.put(FAIL_REASON_KEY, touchID.getSupportedReason());
			sendResponse(serviceSession, HttpURLConnection.HTTP_INTERNAL_ERROR,
					jsonObj.toString());
		}
	}

	private void sendResponse(ServiceSession serviceSession, int statusCode, String jsonString)
	{
		PredixSDKLogger.trace("SecureStorage: returning final response as: " + statusCode);
		serviceSession.respondWithStatusCodeAndBody(statusCode, jsonString);
	}
}
