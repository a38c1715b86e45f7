package com.ge.predix.mobile.platform;

import java.net.URI;

/**
 * Callers check canHandleURLScheme before passing a URI to openURLScheme.
 */
public interface CustomSchemeHandler {
    /**
     * Tells whether the given handler supports the supplied URL
     * @param url the URL to open
     * @return {@code true} if the URL can be opened
     */
    boolean canHandleURLScheme(URI url);

    /**
     * Opens the given URL
     * @param url the URL to open
     */
    void openURLScheme(URI url);
}
