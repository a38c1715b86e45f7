package com.ge.predix.mobile.core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps what is written to it as the body of a PM-API request.
 */
class StringOutputStream extends ByteArrayOutputStream {

  /**
   * The length in bytes, not in characters.
   */
  int length() {
    return size();
  }

  /**
   * Always decodes as UTF-8, whatever was written.
   */
  String getOutput() {
    return new String(toByteArray(), StandardCharsets.UTF_8);
  }
}
