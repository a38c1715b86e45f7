/*
 * Serves https URLs the same way as the http handler it extends, using 443 as the default port.
 * Requests to non-API hosts open an OkHttp HTTPS connection whose cookie jar bridges to the
 * process-default CookieHandler.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.serviceFoundation.ServiceRouter;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.internal.huc.OkHttpsURLConnection;

class HTTPSURLStreamHandler extends HTTPURLStreamHandler {

	HTTPSURLStreamHandler(ServiceRouter serviceRouter) {
		super(serviceRouter);
	}

	@Override
	protected int getDefaultPort() {
		return 443;
	}

	@Override
	protected URLConnection getStandardHTTPURLConnection(URL url) throws IOException {
		// A new client is built for each connection, and the default handler is read at call time.
		return new OkHttpsURLConnection(url, new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(CookieHandler.getDefault())).build());
	}
}
