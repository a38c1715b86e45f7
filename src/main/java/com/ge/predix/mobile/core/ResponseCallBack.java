package com.ge.predix.mobile.core;

/**
 * Used to relay a response to its caller.
 */
interface ResponseCallBack {
    /**
     * @param data byte array of response.
     * @param statusCode Http status code of response.
     */
    void responseDone(byte[] data, Integer statusCode);
}
