/*
 * Each constant's toString gives its MIME type, so JSON prints as application/json.
 */
package com.ge.predix.mobile.network;

/**
 * Content types of PM-API response bodies
 */
public enum ContentType {
    Text("text/plain"), JSON("application/json");

    private final String mimeType;

    ContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
