/*
 * Writes bytes into a URLByteBuffer that a URLInputStream reads through getBuffer, forming an
 * in-memory pipe between threads. Write, flush and close each notify a reader waiting on that
 * buffer while holding its lock; writing after close throws IOException.
 */
package com.ge.predix.mobile.network;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class URLOutputStream extends OutputStream {

  private final URLByteBuffer buffer = new URLByteBuffer();
  private final AtomicBoolean closed = new AtomicBoolean(false);

  public URLOutputStream() {}

  @Override
  public void write(int oneByte) throws IOException {
    // The cast keeps only the low eight bits, so 256 is written as 0.
    write(new byte[] {
      (byte) oneByte
    });
  }

  @Override
  public void write(byte[] buffer) throws IOException {
    write(buffer, 0, buffer.length);
  }

  @Override
  public void write(byte[] buffer, int offset, int count) throws IOException {
    if (!isClosed()) {
      synchronized (this.buffer) { // prevent conflict with concurrent reads
        this.buffer.push(buffer, offset, count);
        this.buffer.notify();
      }
      return;
    }
    throw new IOException("Can't write to closed stream.");
  }

  URLByteBuffer getBuffer() {
    return buffer;
  }

  @Override
  public void close() {
    // The flag is set before waking the reader so it sees the end of stream once the buffer is
    // drained.
    closed.set(true);
    synchronized (buffer) {
      buffer.notify();
    }
  }

  @Override
  public void flush() throws IOException {
    super.flush();
    synchronized (buffer) {
      buffer.notify();
    }
  }

  public boolean isClosed() {
    return closed.get();
  }
}
