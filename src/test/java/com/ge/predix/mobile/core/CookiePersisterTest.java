/*
 * Checks that persisting twice keeps a cookie's newer value. A second cookie with the same name,
 * domain and path replaces the first, and a fresh store reading the same file sees second.
 */
package com.ge.predix.mobile.core;

import org.junit.Test;

import java.io.File;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;

import static org.junit.Assert.assertEquals;

public class CookiePersisterTest {

    private static HttpCookie persistentCookie(String value) {
        HttpCookie cookie = new HttpCookie("SyncGatewaySession", value);
        cookie.setDomain("localhost");
        cookie.setPath("/");
        // A max age makes the cookie persistent rather than a session cookie, so it is written to
        // the file.
        cookie.setMaxAge(3600);
        return cookie;
    }

    @Test
    public void aCookieTheServerGaveANewValueIsStoredWithIt() throws Exception {
        File file = File.createTempFile("cookies", ".pm");
        URI server = new URI("https://localhost/");
        CookiePersister persister = new CookiePersister(file);
        CookieStore store = new CookieStoreManager(null, CookiePolicy.ACCEPT_ALL, persister).getCookieStore();
        store.add(server, persistentCookie("first"));
        persister.persistCookiesWithoutDelay(store);
        store.add(server, persistentCookie("second"));
        persister.persistCookiesWithoutDelay(store);

        CookieStore restored = new CookieStoreManager(null, CookiePolicy.ACCEPT_ALL, new CookiePersister(file)).getCookieStore();
        assertEquals("second", restored.getCookies().get(0).getValue());
    }
}
