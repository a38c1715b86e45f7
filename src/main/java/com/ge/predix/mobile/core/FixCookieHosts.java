/*
 * Every call that takes a URI rewrites it with CookieStoreManager.getFixedURI before it reaches
 * the wrapped store, so cookies are stored and looked up under the same rewritten key. Cookies and
 * URIs read back from the store pass through fixString, which replaces every occurrence of the
 * placeholder text with an underscore. removeAll goes straight to the wrapped store.
 */
package com.ge.predix.mobile.core;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a CookieStore: incoming URIs are fixed through CookieStoreManager, and the underscore
 * placeholder in returned cookie domains and URIs is turned back into an underscore.
 */
class FixCookieHosts implements CookieStore {

    private final CookieStore cookieStore;

    FixCookieHosts(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        URI fixedURI = CookieStoreManager.getFixedURI(uri);
        cookieStore.add(fixedURI, cookie);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        URI fixedURI = CookieStoreManager.getFixedURI(uri);
        return fixCookieDomain(cookieStore.get(fixedURI));
    }

    @Override
    public List<HttpCookie> getCookies() {
        return fixCookieDomain(cookieStore.getCookies());
    }

    @Override
    public List<URI> getURIs() {

        List<URI> cookieUris = cookieStore.getURIs();
        List<URI> fixedCookieUris = new ArrayList<>(cookieUris.size());

        for(URI cookieUri : cookieUris) {
            try {
                // A URI whose restored form no longer parses is kept in its stored form instead of
                // being dropped, so the result has as many entries as the store returned.
                fixedCookieUris.add(new URI(fixString(cookieUri.toString())));

            } catch (URISyntaxException e) {
                fixedCookieUris.add(cookieUri);
            }
        }
        return fixedCookieUris;
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        URI fixedUri = CookieStoreManager.getFixedURI(uri);
        return cookieStore.remove(fixedUri, cookie);
    }

    @Override
    public boolean removeAll() {
        return cookieStore.removeAll();
    }



    private List<HttpCookie> fixCookieDomain(List<HttpCookie> cookies) {
        // A null list from the store is passed on as null.
        if(cookies == null) {
            return null;
        }

        List<HttpCookie> fixedCookies = new ArrayList<>(cookies.size());
        for(HttpCookie cookie : cookies) {
            // setDomain changes each cookie object received from the store, not a copy. For
            // example, the domain "aunderscorefix--predixb.example" becomes "a_b.example".
            cookie.setDomain(fixString(cookie.getDomain()));
            fixedCookies.add(cookie);
        }
        return fixedCookies;
    }

    private String fixString(String string) {
        if(string == null) {
            return null;
        }
        // Strings without the placeholder are returned unchanged, and null stays null.
        if(string.contains("underscorefix--predix")) {
            return string.replace("underscorefix--predix", "_");
        }
        return string;
    }

}
