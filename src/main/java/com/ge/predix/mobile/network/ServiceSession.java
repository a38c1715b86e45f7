/*
 * Tracks one request and its response, passing each event to an optional handler. responseReturn
 * stores the response and tells the handler, dataReturn with bytes appends body data and forwards
 * it, and completeSession closes the response and sends requestComplete once; after completion the
 * other two calls are ignored. The respondWith methods run these three steps in order to answer
 * with a locally built status and body.
 */
package com.ge.predix.mobile.network;

import com.ge.predix.mobile.logging.PredixSDKLogger;

import java.util.Arrays;

import org.json.JSONObject;

public class ServiceSession {
  private URLRequest request;
  private URLResponse response;

  private PMAPIResponseHandler responseHandler;
  private boolean responseReturnCalled;

  private boolean isComplete;

  public ServiceSession() {
    this(null, new URLResponse(), null);
  }

  @Override
  public String toString() {
    String reqUrl = request() != null ? request().url().toString() : "<null request>";
    return "Service session with request url " + reqUrl;
  }

  public ServiceSession(URLRequest request, PMAPIResponseHandler responseHandler) {
    this(request, new URLResponse(), responseHandler);
  }

  public ServiceSession(URLRequest request, URLResponse response, PMAPIResponseHandler responseHandler) {
    super();
    this.request = request;
    this.response = response;
    this.responseHandler = responseHandler;
  }

  public URLRequest request() {
    return request;
  }

  public URLResponse response() {
    return response;
  }

  public PMAPIResponseHandler responseHandler() {
    return responseHandler;
  }

  public void responseReturn(URLResponse response) {
    if (response != null && !isComplete) {
      responseReturnCalled = true;
      this.response = response;
      if (responseHandler == null) {
        return;
      } else {
        responseHandler.responseReturn(this.response);
      }
    }
  }

  /**
   * If no response was returned yet, the stored response is reported first so the handler sees
   * responseReturn before any data; when the stored response is null, nothing is appended.
   */
  public void dataReturn(byte[] data) {
    if (!responseReturnCalled) {
      // data arrived before a response was returned
      responseReturn(response);
    }

    if (response != null && !isComplete) {
      response.appendBody(data);
      if (responseHandler == null) {
        return;
      } else {
        // Only handlers that also implement PMAPIResponseDataHandler receive each raw chunk; plain
        // handlers see the bytes through the response passed to requestComplete.
        if (responseHandler instanceof PMAPIResponseDataHandler) {
          ((PMAPIResponseDataHandler) responseHandler).dataReturn(data);
        }
      }
    }
  }

  public void completeSession() {
    if (isComplete) {
      return;
    }
    // The flag is set before anything else so a repeated call returns at once and requestComplete
    // is sent only once.
    isComplete = true;

    PredixSDKLogger.trace(this, "Sending response complete to handler: " + responseHandler);

    if (response != null) {
      response.close();
    }

    if (responseHandler == null) {
      return;
    } else {
      responseHandler.requestComplete(response);
    }
  }

  public void respondWithStatusCodeAndBody(int statusCode, String body) {
    respondWithStatusAndData(statusCode, body);
  }

  public void respondWithStatusCodeAndJSON(int statusCode, JSONObject json) {
    respondWithStatusAndData(statusCode, json);
  }

  private void respondWithStatusAndData(int statusCode, Object bodyObject) {
    URLResponse response = getUrlResponse();
    response.setStatusCode(statusCode);
    responseReturn(response);
    // bodyObject has static type Object, so this calls the Object overload, which replaces the
    // body rather than appending bytes and does not notify the handler.
    dataReturn(bodyObject);
    completeSession();
  }

  /**
   * Returns the stored response or a new one without storing it; respondWithStatusAndData relies
   * on responseReturn to store that new response before the body is set.
   */
  private URLResponse getUrlResponse() {
    URLResponse response = this.response;
    if (response == null) {
      response = new URLResponse();
    }
    return response;
  }

  public void respondWithStatusCode(int statusCode) {
    respondWithStatusCodeAndBody(statusCode, null);
  }

  @Override
  public boolean equals(Object another) {
    if (!(another instanceof ServiceSession)) {
      return false;
    } else {
      ServiceSession anotherRequest = (ServiceSession) another;

      // Sessions are equal only when request, response and handler all match, null matching null,
      // in line with hashCode over the same three fields.
      if (this.request == null && anotherRequest.request != null || this.request != null
          && !this.request.equals(anotherRequest.request)) {
        return false;
      } else if (this.response == null && anotherRequest.response != null || this.response != null
          && !this.response.equals(anotherRequest.response)) {
        return false;
      } else if (this.responseHandler == null && anotherRequest.responseHandler == null || this.responseHandler != null
          && this.responseHandler.equals(anotherRequest.responseHandler)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {
      this.request, this.response, this.responseHandler
    });
  }

  /**
   * A JSONObject becomes a JSON body; anything else is cast to String, so null gives a null string
   * body and other types throw ClassCastException.
   */
  public void dataReturn(Object bodyObj) {
    URLResponse response = getUrlResponse();

    if (bodyObj instanceof JSONObject) {
      response.setBodyAsJson((JSONObject) bodyObj);
    } else {
      response.setBodyAsString((String) bodyObj);
    }
  }
}
