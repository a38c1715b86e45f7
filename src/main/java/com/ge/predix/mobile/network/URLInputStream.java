package com.ge.predix.mobile.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class URLInputStream extends InputStream {

  private URLOutputStream outputStream;
  private final URLByteBuffer byteBuffer;

  public URLInputStream(URLOutputStream outputStream) {
    this.outputStream = outputStream;
    this.byteBuffer = outputStream.getBuffer();
  }

  @Override
  public int read() throws IOException {
    // All reads hold the shared buffer lock, which the writer also takes before pushing and
    // notifying.
    synchronized (byteBuffer) {
      if (waitForData()) {
        // End of stream is reported only when the buffer is empty and the writer is closed;
        // buffered bytes are still drained after close.
        return -1;
      } else {
        // return the byte as an unsigned value so 0xFF is not taken for end of stream
        return byteBuffer.pop().byteValue() & 0xFF;
      }
    }
  }

  private boolean waitForData() throws InterruptedIOException {
    while (byteBuffer.isEmpty()) {
      if (outputStream.isClosed()) {
        return true;
      }

      try {
        // The timed wait rechecks the closed flag every second even if a notify is missed.
        // An interrupt ends the read and stays set on the thread.
        byteBuffer.wait(1000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new InterruptedIOException();
      }
    }
    return false;
  }

  @Override
  public int read(byte[] destination, int offset, int length) throws IOException {
    if (destination == null) {
      throw new NullPointerException();
    }
    // These are the standard InputStream argument checks and their exception types.
    if ((offset < 0) || (length < 0) || (length > (destination.length - offset))) {
      throw new IndexOutOfBoundsException();
    }

    if (length == 0) {
      return 0;
    }

    synchronized (byteBuffer) {
      if (waitForData()) {
        return -1;
      } else {
        // May return fewer bytes than requested, as much as is buffered, without waiting for the
        // rest.
        return byteBuffer.pop(destination, offset, length);
      }
    }
  }
}
