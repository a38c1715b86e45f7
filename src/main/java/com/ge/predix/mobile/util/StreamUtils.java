/*
 * Converts between input streams and strings, reading until the end of the stream in 2 KB chunks.
 */
package com.ge.predix.mobile.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

public class StreamUtils {
	private static final int KILOBYTE = 1024;

    public String asString(InputStream inputStream) {
    	// Uses the platform default charset, as asStream does when encoding.
    	return asString(inputStream, Charset.defaultCharset());
    }
    
    public String asString(InputStream inputStream, Charset charset) {
		// Each chunk is decoded on its own with the given charset.
		byte[] bytes = new byte[2 * KILOBYTE]; // 2 KB buffer size
		StringBuilder stringBuilder = new StringBuilder();
		try {
			int bytesRead = inputStream.read(bytes);
			while (bytesRead != -1) {
				stringBuilder.append(new String(bytes, 0, bytesRead, charset));
				bytesRead = inputStream.read(bytes);
			}
		} catch (IOException e) {
			// Read errors surface unchecked; the stream is left open either way.
			throw new UncheckedIOException(e);
		}
		return stringBuilder.toString();
    }
    
    public InputStream asStream(String string) {
        return new ByteArrayInputStream(string.getBytes());
    }
 }
