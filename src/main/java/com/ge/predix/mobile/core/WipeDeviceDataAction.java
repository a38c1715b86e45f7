/*
 * Wipes local data in a fixed order. If the Couchbase manager from
 * PredixCouchbaseManager.defaultInstance() is set up, action first closes it and continues only
 * when the close succeeds; otherwise it goes straight to wipeDeviceData. wipeDeviceData deletes
 * all configuration preferences, then the directory tree, then the session cookies, and then
 * reports success. Caught failures reach the callback as false with a message.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.platform.CookieStorage;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * This default class implements the {@link MobileManager.OnWipeDeviceDataAction} action. The default implementation closes the couchbase database if it is set up, clears configuration preferences, deletes the given directory, and clears session cookies.
 */
public class WipeDeviceDataAction implements MobileManager.OnWipeDeviceDataAction {

	private final String WIPE_ERROR = "Error wiping device data : ";
	private final String UNABLE_TO_CLOSE_CB = "Unable to close Couchbase : ";
	private final File directory;
	private final DBManager couchbaseDBManager;
	public WipeDeviceDataAction(File directory) {
		this.directory = directory;
		// The manager is taken once, at construction, and the same instance is checked and closed
		// on every call to action.
		couchbaseDBManager = PredixCouchbaseManager.defaultInstance();
	}

	@Override
	public void action(final CookieStorage cookieStorage, final WipeDeviceDataCallback callback) {

		if (!couchbaseDBManager.isManagerSetup()) {
			wipeDeviceData(cookieStorage, callback);
		} else {
			// The wipe runs inside the close callback, so nothing is deleted until the close has
			// reported back.
			couchbaseDBManager.close(new DBTaskCompleteCallback() {
				@Override
				public void onComplete(Boolean success, DBTaskFailure failure) {
					if (success) {
						wipeDeviceData(cookieStorage, callback);
					} else {
						String msg = "OnWipeDeviceDataAction: " + UNABLE_TO_CLOSE_CB + DBTaskFailure.toString(failure);
						PredixSDKLogger.error(msg);
						callback.onComplete(false, msg);
					}
				}
			});
		}
	}

	private void wipeDeviceData(CookieStorage cookieStorage, WipeDeviceDataCallback callback) {
		try {
			ConfigurationPreferences configurationPreferences = PredixMobileConfiguration.ConfigurationPreferencesProvider;
			if (configurationPreferences != null) {
				configurationPreferences.deleteAllPreferences();
			}
			if (directory != null) {
				// Deletes recursively. An IOException here leaves the preferences already deleted
				// but the cookies not cleared, and reports a failure.
				FileUtils.deleteDirectory(directory);
			}
			// A null cookieStorage is skipped, and the wipe still reports success.
			if (cookieStorage != null)
				cookieStorage.clearSessionCookies();
			callback.onComplete(true, null);
		} catch (IOException e) {
			PredixSDKLogger.error(this, WIPE_ERROR, e);
			callback.onComplete(false, WIPE_ERROR + e.getMessage());
		}
	}
}
