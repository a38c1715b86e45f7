package com.ge.predix.mobile.services;

import org.json.JSONObject;

/**
 * Receives the asynchronous result of a proximity request; the sensor services turn it into a 200
 * or 500 response.
 */
public interface ProximityCallback {
	/**
	 * Implementations of this interface should return this method
	 * call with the result of a task.
	 *
	 * If the task successfully completed, the first argument should be
	 * true and the second argument should be the JSONObject which represents
	 * the proximity sensor.
	 *
	 * Otherwise, the first argument should be false and the errMsg parameter
	 * should describe the caught error condition.
	 *
	 * @param success - Indicates success/failure of the workflow
	 * @param responseObj - JSONObject representing the proximity sensor
	 * @param errMsg - an error message describing caught error or null
	 */
	public void onComplete(boolean success, JSONObject responseObj, String errMsg);
}
