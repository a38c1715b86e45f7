package com.ge.predix.mobile.core;

/**
 * The callback to call at the completion of wiping device data. On failure, success is false and the error message describes the error
 */
public interface WipeDeviceDataCallback {
	/**
	 * On success errorMessage is null.
	 */
	void onComplete(boolean success, String errorMessage);

}
