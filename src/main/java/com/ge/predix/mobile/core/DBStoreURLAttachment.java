/*
 * An attachment whose content is located by a URL instead of held as bytes.
 */
package com.ge.predix.mobile.core;

import java.net.URL;

interface DBStoreURLAttachment extends DBStoreAttachment {
    public URL getURL();
}
