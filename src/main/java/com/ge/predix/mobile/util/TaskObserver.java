package com.ge.predix.mobile.util;

/**
 * This interface defines the task observation
 */
public interface TaskObserver<T> {

	/**
	 * This method will be called when task is complete.
	 * @param success
	 * 			If the task was completed successfully or not
	 * @param result
	 * 			Generic parameter
	 * @param errorMessage
	 * 			If there is an error, this contains the error details
	 */
	void taskComplete(boolean success, T result, String errorMessage);
}
