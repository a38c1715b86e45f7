package com.ge.predix.mobile.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The connection of the authorization grant redirect. The grant is handed on when it is opened
 * (AuthGrantStreamHandler), so this does no network I/O and answers 200 with an empty body.
 */
class AuthGrantURLConnection extends HttpURLConnection {

  AuthGrantURLConnection(URL url) {
    super(url);
    // The response code is set up front, so 200 is answered without any server.
    responseCode = HTTP_OK;
  }

  @Override
  public void connect() {
    // Only marks the connection as connected. Nothing is opened.
    connected = true;
  }

  @Override
  public InputStream getInputStream() {
    // A new empty stream on every call, so each reader sees end of data at once.
    return new ByteArrayInputStream(new byte[0]);
  }

  @Override
  public void disconnect() {}

  @Override
  public boolean usingProxy() {
    return false;
  }
}
