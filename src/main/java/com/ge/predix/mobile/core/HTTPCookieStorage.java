/*
 * Wraps one java.net CookieManager, installs it as the process-wide default CookieHandler, and
 * answers cookie queries against its CookieStore. Each String-URL method parses the string and
 * hands off to its URL overload. That overload converts to a URI and queries or edits the store. A
 * parse or URI failure is logged and yields an empty list, an empty string or no change. Session
 * cookies are cleared for one URL by a negative max age, or for the whole store by a max age of
 * exactly -1.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.platform.CookieStorage;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class HTTPCookieStorage implements CookieStorage {
    /**
     * The same instance becomes CookieHandler.getDefault(), so the OkHttp cookie jars built in the
     * stream handlers read and write this store.
     */
    protected final CookieManager cookieManager;

    public HTTPCookieStorage() {
        this(new CookieManager());
        // The policy is set after the delegated constructor has installed the manager, which works
        // because the default handler is this same object.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    }

    public HTTPCookieStorage(CookieManager cookieManager) {
        // The null check runs before CookieHandler.setDefault, so a failed construction leaves the
        // previous default handler in place.
        if (cookieManager == null) {
            throw new RuntimeException("Manager can not be null!");
        }
        this.cookieManager = cookieManager;
        // Each construction replaces the process-wide default handler, so the most recently
        // created instance wins.
        CookieHandler.setDefault(cookieManager);
    }

    @Override
    public List<HttpCookie> getCookiesByName(final String name) {
        List<HttpCookie> allCookies = cookieManager.getCookieStore().getCookies();
        // The match ignores case, so a request for "SESSION" also returns a cookie named
        // "session". The result is a new list built from the store's cookies.
        return Lists.newArrayList(Iterators.filter(allCookies.iterator(), new Predicate<HttpCookie>() {
            @Override
            public boolean apply(HttpCookie input) {
                return input.getName().equalsIgnoreCase(name);
            }
        }));
    }

    @Override
    public List<HttpCookie> getCookiesForURL(String url) {
        try {
            return getCookiesForURL(new URL(url));
        } catch (MalformedURLException e) {
            PredixSDKLogger.error(getClass().getName(), "Invalid URL: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    @Override
    public List<HttpCookie> getCookiesForURL(URL url) {
        if (url != null) {
            try {
                // The store selects cookies by the URI's host and path. A null URL or a failed URI
                // conversion falls through to an empty list.
                return cookieManager.getCookieStore().get(url.toURI());
            } catch (URISyntaxException e) {
                PredixSDKLogger.error(getClass().getName(), "Invalid URI: " + e.getMessage());
            }
        }
        return new ArrayList<>();
    }

    @Override
    public String getCookiesAsStringForURL(String url) {
        try {
            return getCookiesAsStringForURL(new URL(url));
        } catch (MalformedURLException e) {
            PredixSDKLogger.error(getClass().getName(), "Invalid URL: " + e.getMessage());
            return "";
        }
    }

    @Override
    public String getCookiesAsStringForURL(URL url) {
        List<HttpCookie> cookies = getCookiesForURL(url);

        StringBuilder stringBuilder = new StringBuilder();
        // Every cookie is followed by a comma, including the last. Two cookies rendering as "a=1"
        // and "b=2" give "a=1,b=2,", and no cookies give "".
        for (HttpCookie cookie : cookies) {
            stringBuilder.append(cookie.toString()).append(",");
        }
        return stringBuilder.toString();
    }

    @Override
    public void deleteSessionCookies(String url) {
        try {
            deleteSessionCookies(new URL(url));
        } catch (MalformedURLException e) {
            PredixSDKLogger.error(getClass().getName(), "Invalid URL: " + e.getMessage());
        }
    }

    @Override
    public void deleteSessionCookies(URL url) {
        List<HttpCookie> cookies = getCookiesForURL(url);
        for (HttpCookie cookie: cookies) {
            // A negative max age marks a cookie without an expiry. Only the cookies the store
            // returns for this URL are considered.
            if (cookie.getMaxAge() < 0) {
                try {
                    cookieManager.getCookieStore().remove(url.toURI(), cookie);
                } catch (URISyntaxException e) {
                    PredixSDKLogger.error(getClass().getName(), "Invalid URI: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void clearSessionCookies() {
        CookieStore cookieStore = cookieManager.getCookieStore();
        // The loop walks a copy, so removals from the store do not touch the list being iterated.
        List<HttpCookie> cookies = new ArrayList<>(cookieStore.getCookies());

        for (HttpCookie httpCookie : cookies) {
            if (isSessionCookie(httpCookie)) {
                // The store is keyed by URI, so one is rebuilt from the cookie's own domain and
                // path.
                cookieStore.remove(buildURI(httpCookie), httpCookie);
            }
        }
    }

    private URI buildURI(HttpCookie httpCookie) {
        URI uri = null;
        try {
            uri = new URI("http://" + httpCookie.getDomain() + "/" + (httpCookie.getPath() != null ? httpCookie.getPath() : ""));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    private boolean isSessionCookie(HttpCookie cookie) {
        // -1 is the max age HttpCookie holds when no lifetime was given.
        return cookie.getMaxAge() == -1;
    }
}
