package com.ge.predix.mobile.network;

import java.util.ArrayDeque;

/**
 * First in, first out bytes passed from a URLOutputStream to its URLInputStream.
 * Callers synchronize on the buffer.
 */
class URLByteBuffer {

  /**
   * Bytes are boxed one by one. Order is first written, first read.
   */
  private final ArrayDeque<Byte> bytes = new ArrayDeque<>();

  void push(byte[] source, int offset, int count) {
    for (int i = offset; i < offset + count; i++) {
      bytes.add(source[i]);
    }
  }

  /**
   * Returns null when the buffer is empty.
   */
  Byte pop() {
    return bytes.poll();
  }

  /**
   * Copies at most length bytes and returns how many were copied. It returns 0 when empty and
   * never waits.
   */
  int pop(byte[] destination, int offset, int length) {
    int count = 0;
    while (count < length && !bytes.isEmpty()) {
      destination[offset + count++] = bytes.poll();
    }
    return count;
  }

  boolean isEmpty() {
    return bytes.isEmpty();
  }
}
