package com.ge.predix.mobile.network;

/**
 * A handler for responses from HTTP requests that is additionally notified
 * each time body data is received after the response.
 */
public interface PMAPIResponseDataHandler extends PMAPIResponseHandler {
	/**
	 * Called each time a chunk of response body data is received.
	 *
	 * @param data the received response body data as a byte[]
	 */
	void dataReturn(byte[] data);

}
