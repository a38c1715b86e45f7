/*
 * Single-method callback that hands a ready URLResponse to its receiver.
 */
package com.ge.predix.mobile.network;

public interface URLResponseCallback {
    void onResponseReady(URLResponse response);
}
