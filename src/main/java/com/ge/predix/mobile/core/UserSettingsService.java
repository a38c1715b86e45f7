/*
 * Exposes stored key/value preferences as a REST resource under /usersettings, backed by the
 * injected ConfigurationPreferences store. Every handler reads or writes that store, then ends the
 * request through sendResponse, which sets the status, writes an optional body and completes the
 * session. Single-key routes take the key from the path, while the root routes read, merge or
 * clear all preferences at once.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.annotations.PathVariable;
import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.ServiceSession;

import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// This class is responsible for receiving REST calls and returning data from the UserSettings
@RequestMapping(value = "/usersettings")
public class UserSettingsService {
	@Inject ConfigurationPreferences preferences;

	@RequestMapping(value = "/{key}", method = RequestMethod.GET)
	public void getUserSettings(ServiceSession serviceSession, @PathVariable String key) {
		Object value = preferences.getPreference(key);
		if (value != null) {
			// Strings are quoted so the body is valid JSON, e.g. hello is sent as "hello". Any
			// other value is sent as its toString text, e.g. 42 or true.
			if (value instanceof String) {
				sendResponse(serviceSession, 200, JSONObject.quote(value.toString()));
			} else {
				sendResponse(serviceSession, 200, value.toString());
			}
		} else {
			PredixSDKLogger.error(this, String.format("UserSettings Service GET key: %s not found", key));
			sendResponse(serviceSession, 404, "unable to find data for "+ key);
		}
	}

	@RequestMapping(value = "/", method = RequestMethod.GET)
	public void getUserSettings(ServiceSession serviceSession) {
		Map<String, Object> userSettings = preferences.getAllPreferences();

		// An empty map is treated like a missing one and answered with 404 rather than an empty
		// JSON object.
		if (userSettings != null && userSettings.size() > 0) {
			JSONObject jsonReturn = new JSONObject(userSettings);
			sendResponse(serviceSession, 200, jsonReturn.toString());
		} else {
			PredixSDKLogger.error("UserSettings Service found no stored preferences");
			sendResponse(serviceSession, 404, "No preferences found");
		}
	}

	@RequestMapping(value = "/{key}", method = { RequestMethod.POST, RequestMethod.PUT })
	public void addAUserSetting(ServiceSession serviceSession, @PathVariable String key) {
		String rawBody = serviceSession.request().rawBody();
		if (rawBody != null) {

			JSONTokener tokener = new JSONTokener(rawBody);
			Object value = null;

			// check for value types
			try {
				// nextValue parses only the first JSON value in the body, so a bare 5, true or
				// "text" is accepted as well as an object or array. A parse error leaves value
				// null and falls to the 400 branch.
				value = tokener.nextValue();
			} catch(JSONException jsone) {}

			if (value != null) {
				preferences.setPreference(key, value);
				sendResponse(serviceSession, 201, null);
			} else {
				PredixSDKLogger.error("UserSettings Service PUT/POST HTTP Body contained invalid JSON");
				sendResponse(serviceSession, 400, "No body in request");
			}
		} else {
			PredixSDKLogger.error("UserSettings Service PUT/POST HTTP Body contained no HTTP Body");
			sendResponse(serviceSession, 400, "No body in request");
		}
	}

	@RequestMapping(value = "/{key}", method = RequestMethod.DELETE)
	public void deleteAUserSetting(ServiceSession serviceSession, @PathVariable String key) {
		// The key is looked up first so that deleting an absent key answers 404 instead of
		// reporting success.
		Object value = preferences.getPreference(key);
		if (value != null) {
			preferences.deletePreference(key);
			sendResponse(serviceSession, 200, null);
		} else {
			PredixSDKLogger.error(this, String.format("UserSettings Service DELETE key: %s not found", key));
			sendResponse(serviceSession, 404, "Key: " + key + " not found" );
		}
	}

	@RequestMapping(value = "/", method = { RequestMethod.POST, RequestMethod.PUT })
	public void addUserSettings(ServiceSession serviceSession) {
		JSONObject jsonObject = serviceSession.request().bodyAsJsonObject();
		// Each top-level key of the body object is written with setPreference in turn, and stored
		// keys missing from the body are not touched here. A missing or empty object gives 400.
		if (jsonObject != null && jsonObject.length() > 0) {
			for(String key: jsonObject.keySet()) {
				Object value = jsonObject.get(key);
				preferences.setPreference(key, value);
			}
			sendResponse(serviceSession,201, null);
		} else {
			sendResponse(serviceSession, 400, "No body in request");
		}
	}

	@RequestMapping(value = "/", method = RequestMethod.DELETE)
	public void deleteAllUserSettings(ServiceSession serviceSession) {
		preferences.deleteAllPreferences();
		sendResponse(serviceSession, 200, null);
	}

	/**
	 * Steps run in a fixed order: the status is set before responseReturn hands the response over,
	 * the body follows only when non-null, and completeSession is called last to end the request.
	 */
	private void sendResponse(ServiceSession serviceSession, int statusCode, String responseBody) {
		PredixSDKLogger.trace("UserSettingService: returning final response as: " + statusCode);
		serviceSession.response().setStatusCode(statusCode);
		serviceSession.responseReturn(serviceSession.response());
		if(null != responseBody)
			serviceSession.dataReturn(responseBody.getBytes());
		serviceSession.completeSession();
	}
}
