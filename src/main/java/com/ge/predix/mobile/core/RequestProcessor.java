package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.URLResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.Set;

/**
 * RequestProcessor routes requests which may match some custom URL handlers.
 */
class RequestProcessor {
    private Platform platform;

    /**
     * Create a RequestProcessor for the given platform.
     * @param platform Platform to use
     */
    public RequestProcessor(Platform platform) {
        this.platform = platform;
    }

    /**
     * Returns true if the url is recognized as an authenticationCallBack by the urlStreamProtcolHandler provider
     *
     * @return true if the url is recognized as an authenticationCallBack by the urlStreamProtcolHandler provider
     */
    public boolean urlIsAuthenticationCallback(String url) {
        URLStreamProtocolHandlerFactory urlStreamProtocolHandlerFactory = platform.getUrlStreamProtocolHandlerFactory();
        if (urlStreamProtocolHandlerFactory == null)
        {
            return false;
        }
        else
        {
            return urlStreamProtocolHandlerFactory.isAuthenticationURL(url);
        }
    }

    /**
     * Checks to see if this implementation is configured to handle this url
     * @param urlString url string to check.
     * @return true if this processor can process this url, false otherwise.
     */
    public boolean canProcessRequest(String urlString) {
        URLStreamProtocolHandlerFactory urlStreamProtocolHandlerFactory = platform.getUrlStreamProtocolHandlerFactory();
        if (urlStreamProtocolHandlerFactory == null)
        {
            return false;
        }
        else
        {
            return urlStreamProtocolHandlerFactory.canHandleURL(urlString);
        }
    }

    /**
     * Process request and return URLResponse.
     * @param urlString URL of request.
     * @param method The Http request method.
     * @param body Request body.
     * @param headers  Headers for request.
     * @return URLResponse with response.
     */
	public URLResponse processRequest(String urlString, String method, String body, Map<String, String> headers) {
		// A URL no handler claims is answered with a 400 response rather than an exception, so
		// callers always get a URLResponse back.
		if (!canProcessRequest(urlString)) {
			String message = "Can't process request for url: " + urlString + " method: " + method + " body: " + body + " headers: " + headers;
			PredixSDKLogger.info(this, message);
			return generateErrorResponse(HttpURLConnection.HTTP_BAD_REQUEST, message);
		}

		PredixSDKLogger.trace(this, "Processing request for url: " + urlString + " method: " + method + " body: "
				+ body + " headers: " + headers);

		String errorMsg = null;
		// The value -1 marks that no exception set a status; it is checked after the try block to
		// tell "no handler produced a response" apart from a parse or I/O failure.
		int status = -1;

		try {

			// Parsing through URI first rejects strings that URL alone would accept, and a
			// URISyntaxException maps to 400 like a malformed URL does.
			URL url = new URI(urlString).toURL();

			// The factory is not null-checked again here because canProcessRequest above already
			// returned false when it was null.
			URLStreamHandler streamHandler = platform.getUrlStreamProtocolHandlerFactory().createURLStreamHandler(
					url.getProtocol());

			// Only SDKStreamHandler exposes a public openConnection; any other handler type falls
			// through to the "Can't handle request" 400.
			if (streamHandler instanceof SDKStreamHandler) {
				URLConnection connection = ((SDKStreamHandler) streamHandler).openConnection(url);

				URLResponse response = processConnection(method, body, headers, connection);

				// A null response means the connection was not an HttpURLConnection, which is also
				// reported as a 400.
				if (response != null) {
					return response;
				}
			}

		} catch (MalformedURLException e) {
			errorMsg = String.format("Unable to parse URL in request: '%s' : %s", urlString,
					e.getLocalizedMessage());
			status = HttpURLConnection.HTTP_BAD_REQUEST;
		} catch (URISyntaxException e) {
			errorMsg = String.format("Unable to parse URL in request: '%s' : %s", urlString,
					e.getLocalizedMessage());
			status = HttpURLConnection.HTTP_BAD_REQUEST;
		} catch (IOException e) {
			errorMsg = String.format("Service Call interrupted: for URL in request: '%s' : %s", urlString,
					e.getLocalizedMessage());
			// I/O failures while talking to the handler's connection are reported as 500, not 400,
			// since the URL itself parsed.
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
		}

		// No handler produced a response and no exception set a status
		if (status == -1) {
			errorMsg = String.format("Unable to parse URL in request: '%s' : %s", urlString, "Can't handle request");
			status = HttpURLConnection.HTTP_BAD_REQUEST;
		}

		PredixSDKLogger.error(this, errorMsg);
		return generateErrorResponse(status, errorMsg);

	}

    /**
     * Returns null for non-HTTP connections. The request method and headers must be set before
     * getOutputStream, because opening the output stream starts the request.
     */
    private URLResponse processConnection(String method, String body, Map<String, String> headers,
			URLConnection connection) throws IOException {
		if (connection instanceof HttpURLConnection) {
			HttpURLConnection httpURLConnection = (HttpURLConnection) connection;

			httpURLConnection.setRequestMethod(method);

			if (headers != null) {
			    Set<String> keys = headers.keySet();
			    for (String key : keys)
			    {
			    	httpURLConnection.setRequestProperty(key, headers.get(key));
			    }
			}

			if (body != null) {
				// The body is sent as UTF-8; a null body sends no output, so the request goes out
				// with no body.
				try (OutputStream os = connection.getOutputStream()) {
					os.write(body.getBytes("UTF-8"));
				}
			}
			// getInputStream throws IOException for error statuses on an HttpURLConnection that has
			// an error stream, so the status is read first and such a body from the error stream.
			int statusCode = httpURLConnection.getResponseCode();
			InputStream errorStream = httpURLConnection.getErrorStream();
			return new URLResponse(errorStream != null ? errorStream : httpURLConnection.getInputStream(), statusCode,
					httpURLConnection.getHeaderFields());
		}
		return null;
	}

    private URLResponse generateErrorResponse(int statusCode, String errorMsg) {
        // This logs the message again; processRequest has already logged it once before calling
        // here.
        PredixSDKLogger.error(getClass().getName(), errorMsg);
        URLResponse response = new URLResponse();
        response.setStatusCode(statusCode);
        response.setBodyAsString(errorMsg);
        return response;
    }
}
