package com.ge.predix.mobile.core;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Abstract class that extends URLStreamHandler to add openConnection capability.
 */
abstract class SDKStreamHandler extends URLStreamHandler {
    /**
     * Opens a connection to the given URL.
     * @param url URL to open connection for.
     * @return URLConnection on this URL.
     * @throws IOException if URL could not be reached.
     */
	@Override
    public abstract URLConnection openConnection(final URL url) throws IOException;

}
