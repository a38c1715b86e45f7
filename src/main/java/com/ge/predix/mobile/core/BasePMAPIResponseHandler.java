package com.ge.predix.mobile.core;

import com.ge.predix.mobile.network.PMAPIResponseHandler;
import com.ge.predix.mobile.network.URLResponse;

/**
 * Base implementation of PMAPIResponseHandler whose callbacks do nothing.
 */
public class BasePMAPIResponseHandler implements PMAPIResponseHandler {
    /**
     * This method should be called when the Response is ready to be sent back to   the caller in C++
     * @param urlResponse
     *            This can be error or success response based on the status flag inside the urlResponse.
     */
     public void responseReturn(URLResponse urlResponse) {}

    /**
     * This method should be notified when the native stack is ready to consume the callback object and can be 
     * released.  This callback can be retained as a strong reference to defer garbage collection
     * @param urlResponse
     *            This can be error or success response based on the status flag inside the urlResponse.
     */
     public void requestComplete(URLResponse urlResponse) {}
}
