package com.ge.predix.mobile.enums;

/**
 * HTTP header names used by PM-API responses
 */
public enum HTTPHeader {
    Server("Server"), ContentType("Content-Type"), ContentLength("Content-Length"),
    /**
     * The key under which HttpURLConnection keeps the status line.
     */
    Null(null);

    private final String value;

    HTTPHeader(String value) {
        this.value = value;
    }

    /**
     * Null answers null, the key under which HttpURLConnection keeps the status line.
     */
    public String getValue() {
        return value;
    }
}
