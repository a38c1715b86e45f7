/*
 * An attachment with a name and content type, extended by the data and URL variants.
 */
package com.ge.predix.mobile.core;

interface DBStoreAttachment {
    public String getName();

    public String getContentType();
}
