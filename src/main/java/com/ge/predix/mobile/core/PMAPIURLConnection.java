/*
 * Acts as an HttpURLConnection whose request is handed to a ServiceRouter. The first call that
 * needs results (getInputStream, getResponseCode, getHeaderFields, or getContentType and
 * getHeaderFieldKey through it) builds a URLRequest from the URL, method, request properties and
 * written body. It wraps that request in a ServiceSession and blocks on a one-count latch until a
 * session callback delivers the response. OPTIONS requests are answered locally with CORS headers
 * instead. The request runs at most once, and its outcome or exception is kept and replayed; an
 * optional PMAPIResponseHandler receives the callbacks as they arrive.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.enums.HTTPHeader;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.PMAPIResponseDataHandler;
import com.ge.predix.mobile.network.PMAPIResponseHandler;
import com.ge.predix.mobile.network.ServiceSession;
import com.ge.predix.mobile.network.URLRequest;
import com.ge.predix.mobile.network.URLResponse;
import com.ge.predix.mobile.serviceFoundation.ServiceRouter;
import com.ge.predix.mobile.util.ListUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Provides an implementation of HttpURLConnection which will route Predix Service requests
 * to the internal Predix Service router.
 *
 */

class PMAPIURLConnection extends HttpURLConnection {
	
	private final ServiceRouter serviceRouter;
	/**
	 * Optional; when null, router callbacks only update this connection's own response.
	 */
	private PMAPIResponseHandler responseHandler;
	/**
	 * Starts as an empty response so header and CORS code can read it before any request. It is
	 * replaced by the router's response once one arrives.
	 */
	private URLResponse response;
	
	/**
	 * Set before the request is sent, so repeated calls to doServiceRequest return instead of
	 * sending again.
	 */
	private boolean connectionStarted = false;
	/**
	 * Released by responseReturn, requestComplete or disconnect, whichever fires first.
	 * doServiceRequest waits on it after handing the request to the router.
	 */
	private final CountDownLatch latch = new CountDownLatch(1);
	/**
	 * Collects whatever the caller writes as the request body; it is read when the request is
	 * built.
	 */
	private final StringOutputStream outputStream = new StringOutputStream();
	private boolean outputStreamOpen = true;

	/**
	 * Local copy of properties set through this class, one value per key, used when the superclass
	 * returns none.
	 */
	private Map<String, List<String>> requestProperties;
	
	/**
	 * Holds the first IOException or RuntimeException from doServiceRequest. Later calls rethrow
	 * it, wrapping non-IO exceptions in RuntimeException.
	 */
	private Exception rememberedException = null;

	/**
	 * Same as passing a null response handler.
	 */
	public PMAPIURLConnection(URL url, ServiceRouter registeredServiceRouter) {
		this(url, registeredServiceRouter, null);
	}

	public PMAPIURLConnection(URL url, ServiceRouter registeredServiceRouter, PMAPIResponseHandler responseHandler) {
		super(url);
		response = new URLResponse();
		serviceRouter = registeredServiceRouter;
		this.responseHandler = responseHandler;
	}
	
	/**
	 * Does nothing and leaves the inherited connected flag false; the work happens in
	 * doServiceRequest.
	 */
	@Override
	public void connect() throws IOException { }
	
	/**
	 * Returns the value of the {@code content-type} header. 
	 */
	@Override
	public String getContentType() {
		// Reading the headers triggers the request if it has not run yet.
		Map <String, List<String>> headers = getHeaderFields();
		List<String> contentTypeHeaders = headers.get(HTTPHeader.ContentType.getValue());
		if(contentTypeHeaders != null && contentTypeHeaders.size() > 0) {
			return contentTypeHeaders.get(0);
		}
		// Falls back to text/plain when the response has no content-type header.
		return "text/plain";
	}
	
	/**
	 * Returns a Json Object if the body of the response is Json, 
	 * otherwise returns a string containing the body.
	 */
	@Override
	public Object getContent() throws IOException {
		// Runs the superclass lookup first, which can throw IOException; its result is not used.
		super.getContent();
		try {
			// try to parse the body as json
			return this.response.bodyAsJson();
		} catch (Exception ignore) {
		}
		// Reached when bodyAsJson throws, for example for a plain-text body.
		return this.response.body();
	}
	
	/**
	 * Executes the request and returns the response body stream.
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		doServiceRequest();
		return this.response.bodyInputStream();
	}
	
	/**
	 * Synchronized and held while waiting on the latch, so a concurrent second caller blocks until
	 * the first finishes. It then sees connectionStarted, or the remembered exception, and does
	 * not resend.
	 */
	private synchronized void doServiceRequest() throws IOException {
		if (rememberedException != null) {
			if (rememberedException instanceof IOException) {
				throw (IOException)rememberedException;
			} else {
				throw new RuntimeException(rememberedException);
			}
		}
		if (connectionStarted) {
			return;
		}
		
		connectionStarted = true;
		
		try {
			connect();
			
			// A preflight never reaches the router: handleCORSRequest fills the response at once,
			// so there is nothing to wait for.
			if (RequestMethod.fromString(getRequestMethod()) == RequestMethod.OPTIONS) {
				handleCORSRequest();
			} else {
				sendRequestToRouter();
				try {
					// If the router answered synchronously, the latch is already open and this
					// returns immediately.
					latch.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag. The InterruptedIOException is caught by the
					// outer IOException handler and remembered like any other failure.
					Thread.currentThread().interrupt();
					throw new InterruptedIOException();
				}
			}
		} catch (IOException e) {
			rememberedException = e;
			throw e;
		} catch (RuntimeException e) {
			rememberedException = e;
			throw e;
		}
	}
	
	/**
	 * Builds the request from the decoded URL string, method, headers and body, then has the
	 * router process it on this thread.
	 */
	private void sendRequestToRouter() throws MalformedURLException {
		
		String requestMethod = getRequestMethod();
		String requestBody = getRequestBody();
		
		URLRequest request = new URLRequest(getURLString(), requestMethod, getRequestHeaders(), requestBody);
				
		ServiceSession serviceSession = new ServiceSession(request, response, new PMAPIResponseDataHandler() {

			@Override
			public void dataReturn(byte[] data) {
				// Raw data is forwarded only when the handler also implements
				// PMAPIResponseDataHandler.
				if (responseHandler != null && responseHandler instanceof PMAPIResponseDataHandler) {
					((PMAPIResponseDataHandler)responseHandler).dataReturn(data);
				}
			}

			@Override
			public void responseReturn(URLResponse response) {
				if (responseHandler != null) {
					responseHandler.responseReturn(response);
				}
				// Swaps in the router's response before releasing the waiter, so getInputStream
				// reads the new body.
				PMAPIURLConnection.this.response = response;
				latch.countDown();
			}

			@Override
			public void requestComplete(URLResponse response) {
				// Counts down before notifying the handler. If responseReturn already released the
				// one-count latch, this call changes nothing.
				latch.countDown();
				if (responseHandler != null) {
					responseHandler.requestComplete(response);
				}
			}
			
		});
		
		
		PredixSDKLogger.debug(this, "opening connection for request: " + serviceSession.request().url());
		try {
			serviceRouter.processRequest(serviceSession);
		}  catch (Throwable e) {
			serviceSession.respondWithStatusCodeAndBody(HttpURLConnection.HTTP_INTERNAL_ERROR, e.getLocalizedMessage());
		} finally {
			// Runs even after a failure, so response holds whatever the session ended with.
			response = serviceSession.response();
		}
	}
	
	private void handleCORSRequest() {
		Map <String, List<String>> headers = CORSResponseHeaders();
		// Preflight replies carry only the allow headers, not the expose list.
		headers.remove("Access-Control-Expose-Headers");
		response.addHeaders(headers);	
		// Marks the response complete with no body; the handler then gets both callbacks in order.
		response.close();
		if (responseHandler != null) {
			responseHandler.responseReturn(response);
			responseHandler.requestComplete(response);
		}
	}

	URLResponse response() {
		return response;
	}

	private String getURLString() {
		return urlToString(getURL());
	}
	
	/**
	 * Decodes percent escapes, so "a%20b" becomes "a b", and URLDecoder also turns "+" into a
	 * space. If decoding fails, for example on a stray "%" as in "100%", the undecoded string is
	 * kept.
	 */
	private String urlToString(URL url) {
		if (url == null) {
			return null;
		}
		// still some escape characters. Remove them
		String urlString = url.toString();
		try {
			urlString = URLDecoder.decode(urlString, "UTF-8");
		} catch (Exception e) {
			PredixSDKLogger.warning(this, "could not remove escape characters from the URL", e);
		}
		return urlString;
	}

	@Override
	public void disconnect() {
		if (response != null) {
			response.close();
		}
		try {
			outputStreamOpen = false;
			outputStream.close();
		} catch (IOException ignore) { }
		latch.countDown();
	}
	
	public boolean isInputStreamOpen() {
		return response.isOpen();
	}
	
	public boolean isOutputStreamOpen() {
		return outputStreamOpen;
	}

	@Override
	public boolean usingProxy() {
		return false;
	}
	
	private Map<String, List<String>> getRequestHeaders() {
		return getRequestProperties();
	}
	
	@Override
	public int getResponseCode() throws IOException {
		// Forces the request; -1 is returned only when response is null.
		getInputStream(); // does the request to the router
		return (response != null) ? response.statusCode() : -1;
	}
	
	@Override
	public Map<String, List<String>> getHeaderFields() {
		// The IOException is only logged, since this override cannot throw it; headers from the
		// unchanged response are still returned.
		try {
			doServiceRequest();
		}  catch (IOException e) {
			PredixSDKLogger.error(this, "An IOException was received trying to execute the request to retrieve the response headers from the server", e);
		}
		
		// Merges in order: superclass headers, then response headers, then CORS headers for
		// non-OPTIONS requests. A later source replaces an earlier list under the same key.
		Map<String,List<String>> headers = new LinkedHashMap<>(super.getHeaderFields());
		headers.putAll(response.getHeaders());
		
		if (RequestMethod.fromString(getRequestMethod()) != RequestMethod.OPTIONS) {
			headers.putAll(CORSResponseHeaders());
		}
		
		return Collections.unmodifiableMap(headers);
	}
	
	/**
	 * The origin echoes the request's Origin header, or "*" if there is none. For OPTIONS, allowed
	 * headers are those the preflight asked for; otherwise they are every request header name.
	 * Both cases add every response header name. For example, a GET sending Origin and Accept
	 * whose response has Content-Type allows and exposes those three names, in HashSet order.
	 */
	private Map<String,List<String>> CORSResponseHeaders() {
		List<String> origin = getRequestHeaders().get("Origin");
		if (origin == null) {
			origin = Collections.singletonList("*");
		}
		Set<String> accessControlAllowHeaders = new HashSet<String>();
		
		if (RequestMethod.fromString(getRequestMethod()) == RequestMethod.OPTIONS) {
			List<String> accessControlRequestHeaders = getRequestHeaders().get("Access-Control-Request-Headers");
			if (accessControlRequestHeaders != null) {
				accessControlAllowHeaders.addAll(accessControlRequestHeaders);
			}
		} else {
			accessControlAllowHeaders.addAll(getRequestHeaders().keySet());
		}
		accessControlAllowHeaders.addAll(response.getHeaders().keySet());
		
		Map<String, List<String>> headers = new HashMap<>();
		headers.put("Access-Control-Allow-Origin", 		origin);
		headers.put("Access-Control-Allow-Credentials", Collections.singletonList("true"));
		headers.put("Access-Control-Allow-Methods", 	Arrays.asList("GET", "POST", "HEAD", "PUT", "PATCH", "DELETE"));
		headers.put("Access-Control-Allow-Headers", 	new ArrayList<String>(accessControlAllowHeaders));
		headers.put("Access-Control-Expose-Headers", 	new ArrayList<String>(accessControlAllowHeaders));
		
		return headers;
	}
	
	@Override
	public String getHeaderFieldKey(int n) {
		Map<String, List<String>> headers = getHeaderFields();
		// An out-of-range n returns null; the index follows the merged map's insertion order.
		if (headers == null || headers.size() <= n) {
			return null;
		}
		Object o = headers.keySet().toArray()[n];
		return (o instanceof String) ? (String)o : null;
	}
	
	@Override
	public void setRequestProperty(String key, String value) {
		// Also stored locally, so getRequestProperties still has the value when the superclass map
		// is empty.
		super.setRequestProperty(key, value);
		setInternalRequestProperty(key, value);
	}
	
	@Override
	public Map<String, List<String>> getRequestProperties() {
		Map<String, List<String>> originalProperties = super.getRequestProperties();
		
		// Superclass properties take priority whenever it returns any.
		if (originalProperties != null && !originalProperties.isEmpty()) {
			return originalProperties;
		}
		
		// If the parent returns no request properties, use our saved request properties.
		if (this.requestProperties != null) {
			return this.requestProperties;
		}
		return Collections.emptyMap();
	}
	
	@Override
	public String getRequestProperty(String key) {
		// Prefers the superclass value; otherwise it joins the local values for key with commas.
		String parentRequestProperty = getParentRequestProperty(key);
		if (parentRequestProperty != null) {
			return parentRequestProperty;
		}
		// The header may have multiple values. Merge these into a comma separated list
		return ListUtil.separateListByDelimiter(getRequestProperties().get(key), ",");
	}
	
	String getParentRequestProperty(String key) {
		return super.getRequestProperty(key);
	}
	
	@Override
	public void addRequestProperty(String key, String value) {
		// The superclass accumulates added values, while the local copy keeps only the latest
		// value for each key.
		addParentRequestProperty(key, value);
		setInternalRequestProperty(key, value);
	}
	
	void addParentRequestProperty(String key, String value) {
		super.addRequestProperty(key, value);
	}
	
	/**
	 * Null keys are rejected; each call replaces the key's list with a single-value list.
	 */
	private void setInternalRequestProperty(String key, String value) {
		if (key == null) {
			throw new NullPointerException("The request property key can not be null");
		}
		
		if (requestProperties == null) {
			requestProperties = new HashMap<>();
		}
		requestProperties.put(key, Collections.singletonList(value));
	}
	
	@Override
	public OutputStream getOutputStream() throws IOException {
		// Returns the same stream every time, even after disconnect has closed it.
		return outputStream;
	}
	
	private String getRequestBody() {
		// An empty body is sent as null rather than an empty string.
		if (outputStream.length() != 0) {
			return outputStream.getOutput();
		} else {
			return null;
		}
	}
	
	ServiceRouter getServiceRouter() {
		return serviceRouter;
	}
	
}
