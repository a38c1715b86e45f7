package com.ge.predix.mobile.core;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Provides checks of the authorize callback during a browser authentication before proceeding with the URL request.
 */
class AuthGrantStreamHandler extends SDKStreamHandler {
  /**
   * Kept for the handler's creator; the redirect URL goes to the authentication manager of the
   * current start, since java.net.URL keeps this handler across starts.
   */
  private final Authentication authenticationManager;

  /**
   * Constructor
   * @param authenticationManager Used in the openConnection method.
   */
  AuthGrantStreamHandler(Authentication authenticationManager) { this.authenticationManager = authenticationManager; }

  /**
   * Sets up the URL connection object before connecting.
   * @param u - The URL of the site to call.
   * @return URLConnection object.
   * @throws IOException
   */
  @Override
  public URLConnection openConnection(URL u) throws IOException {
    // A null URL is passed on as a null string rather than throwing, so authenticationComplete
    // must accept null.
    String url = (u == null) ? null : u.toString();
    // The authentication manager is notified before the connection object is created, so
    // completion fires even if the connection is never used.
    Platform.instance.getAuthenticationManager().authenticationComplete(url);
    return new AuthGrantURLConnection(u);
  }
}
