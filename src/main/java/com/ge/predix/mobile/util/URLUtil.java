/*
 * Tells whether a string parses as a java.net.URL; only syntax and a known protocol are checked,
 * and nothing is fetched.
 */
package com.ge.predix.mobile.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Utils for working with URLs
 *
 */
public class URLUtil {

    public static boolean isValidURI(String uriStr) {
        try {
            new URL(uriStr);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
