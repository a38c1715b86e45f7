/*
 * Opens URL connections from string addresses; the two session-active variants join the configured
 * server endpoint with the authorization-check path and open a connection to that address.
 */
package com.ge.predix.mobile.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ConnectionFactory
{
	/**
	 * The cast throws ClassCastException when the URL's protocol yields a connection that is not
	 * an HttpURLConnection, such as a file: URL.
	 */
	public HttpURLConnection createHttpUrlConnection(String url) throws IOException{
		return (HttpURLConnection) createUrlConnection(url);
	}
	
	public URLConnection createUrlConnection(String url) throws IOException{
		// openConnection only creates the connection object; nothing goes over the network until
		// it is connected.
		return new URL(url).openConnection();
	}

	public HttpURLConnection createHttpUrlConnectionForSessionActiveService() throws IOException{
		return createHttpUrlConnection(PredixMobileConfiguration.getServerEndpoint() 
				+ PredixMobileConfiguration.authorizationCheckURLPath);
	}
	
	public URLConnection createUrlConnectionForSessionActiveService() throws IOException{
		return createUrlConnection(PredixMobileConfiguration.getServerEndpoint() 
				+ PredixMobileConfiguration.authorizationCheckURLPath);
	}


}
