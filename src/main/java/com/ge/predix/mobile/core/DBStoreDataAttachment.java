/*
 * An attachment whose content is held in memory as raw bytes.
 */
package com.ge.predix.mobile.core;

interface DBStoreDataAttachment extends DBStoreAttachment {
    public byte[] getData();
}
