package com.ge.predix.mobile.network;

/**
 * A handler for responses from HTTP requests
 */
public interface PMAPIResponseHandler {

  /**
   * Called when the response is first returned.
   * 
   * @param response represents the {@link URLResponse} response object
   */
  void responseReturn(URLResponse response);

  /**
   * Called once the request has completed.
   * 
   * @param response represents the {@link URLResponse} response object. It contains the
   *          header and body information present in the response
   */
  void requestComplete(URLResponse response);

}
