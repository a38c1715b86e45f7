package com.ge.predix.mobile.util;

import com.ge.predix.mobile.logging.PredixSDKLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class NetUtil {
	public URL toURL(String spec) {
		try {
			return new URL(spec);
		} catch (MalformedURLException e) {
			// Unchecked, so callers need not catch it.
			throw new RuntimeException(
					"Tried to make a URL from an invalid URL string [" + spec + "]",
					e);
		}
	}
	
	// Skips everything up to the first blank line, then returns the rest of the stream.
	public String getBody(InputStream stream) {
		char currentChar = (char)0xffff;
		char nextChar = (char)0xffff;
		try {
			// read returns 0..255 or -1, and -1 cast to char is 0xFFFF, so the loop test matches
			// only the end of the stream.
			nextChar = (char) stream.read();
			while ((nextChar != (char)-1) && !((currentChar == '\n') && (nextChar == '\n'))) {
				// carriage returns are passed over, so "\r\n\r\n" ends the headers as "\n\n" does
				if (nextChar != '\r') {
					currentChar = nextChar;
				}
				nextChar = (char) stream.read();
			}
		}
		catch (IOException e) {
			PredixSDKLogger.error(getClass().getName(),
					e.getLocalizedMessage());
		}

		// Reads from just after the blank line; with no blank line the result is empty.
		return new StreamUtils().asString(stream);
	}

	public static class StaticMethods {
		/**
		 * One shared instance serves all static calls.
		 */
		static NetUtil netUtil = new NetUtil();

		public static URL toURL(String spec) {
			return netUtil.toURL(spec);
		}
	}
}
