package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.serviceFoundation.ServiceRouter;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.internal.huc.OkHttpURLConnection;

/**
 * Serves http URLs. Requests to the configured API host go to the service router of the current
 * start (java.net.URL keeps this handler across starts), and every other host goes to the network.
 */
class HTTPURLStreamHandler extends SDKStreamHandler {

	private final ServiceRouter serviceRouter;

	HTTPURLStreamHandler(ServiceRouter serviceRouter) {
		this.serviceRouter = serviceRouter;
	}

	@Override
	public URLConnection openConnection(URL url) throws IOException {
		PredixSDKLogger.trace(this, "opening connection for URL: " + url);

		// The host comparison ignores case.
		if (!url.getHost().equalsIgnoreCase(PredixMobileConfiguration.API_HOST)) {
			return getStandardHTTPURLConnection(url);
		}

		PredixSDKLogger.debug(getClass().getName(), "PM API call. Creating PMAPIURLConnection for " + url);
		return new PMAPIURLConnection(url, MobileManager.instance().getServiceRouter());
	}

	/**
	 * Subclasses override this to change the connection type. Cookies pass through the JVM default
	 * handler.
	 */
	protected URLConnection getStandardHTTPURLConnection(URL url) throws IOException {
		return new OkHttpURLConnection(url, new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(CookieHandler.getDefault())).build());
	}

    @Override
    protected URLConnection openConnection(URL u, Proxy p) throws IOException {
        // The proxy argument is ignored, so routing is the same as without one.
        return this.openConnection(u);
    }

	@Override
	protected int getDefaultPort() {
		return 80;
	}
}
