/*
 * Interface for reading stored HTTP cookies by name or URL, and for removing session cookies.
 */
package com.ge.predix.mobile.platform;

import java.net.HttpCookie;
import java.net.URL;
import java.util.List;

public interface CookieStorage {
    List<HttpCookie> getCookiesByName(String cookieName);
    /**
     * Each URL-based method here takes either a string or a java.net.URL.
     */
    List<HttpCookie> getCookiesForURL(String urlString);
    List<HttpCookie> getCookiesForURL(URL url);
    String getCookiesAsStringForURL(String urlString);
    String getCookiesAsStringForURL(URL url);
    void deleteSessionCookies(String urlString);
    void deleteSessionCookies(URL url);
    void clearSessionCookies();
}
