package com.ge.predix.mobile.network;

import com.ge.predix.mobile.enums.RequestMethod;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An abstract representation of a network request
 *
 */
public class URLRequest {
	private URL url;
	private Map<String, List<String>> headers;
	private String body;
	private RequestMethod method;

	/**
	 * Creates an {@link URLRequest} based on the given {@code URL url},
	 * {@code RequestMethod method}, {@code Map<String, List<String>> headers}
	 * and {@code String body}, to be used for communicating with external
	 * endpoints. This is the complete specification of an HTTP request.
	 *
	 * @param url
	 *            object that represents the target URL
	 * @param method
	 *            HTTP method
	 * @param headers
	 *            HTTP headers
	 * @param body
	 *            of the HTTP request
	 */
	public URLRequest(URL url, RequestMethod method, Map<String, List<String>> headers, String body) {
		super();
		this.url = url;
		// The headers map is stored by reference, so later changes by the caller show up here and
		// in equals and hashCode.
		this.headers = headers;
		this.body = body;
		this.method = method;
	}

	/**
	 * Creates an {@link URLRequest} based on the given url, HTTP method, http
	 * headers and request body to be used for communicating with external
	 * endpoints. This is the complete specification of an HTTP request.
	 *
	 * @param urlString
	 *            that represents the target URL as a string
	 * @param method
	 *            HTTP method
	 * @param headers
	 *            HTTP headers
	 * @param body
	 *            of the HTTP request
	 * @throws MalformedURLException
	 */
	public URLRequest(String urlString, String method, Map<String, List<String>> headers, String body)
			throws MalformedURLException {
		// The method string is resolved by RequestMethod.fromString, and a bad URL string throws
		// before any field is set.
		this(new URL(urlString), RequestMethod.fromString(method), headers, body);
	}

	/**
	 * Creates an {@link URLRequest} based on the given url, HTTP method and
	 * http headers to be used for communicating with external endpoints.
	 *
	 * @param urlString
	 *            that represents the target URL as a string
	 * @param method
	 *            HTTP method
	 * @param headers
	 *            HTTP headers
	 * @throws MalformedURLException
	 */
	public URLRequest(String urlString, String method, Map<String, List<String>> headers) throws MalformedURLException {
		this(urlString, method, headers, null);
	}

	/**
	 * Creates an {@link URLRequest} based on the given url and HTTP method to
	 * be used for communicating with external endpoints.
	 *
	 * @param urlString
	 *            that represents the target URL as a string
	 * @param method
	 *            HTTP method
	 * @throws MalformedURLException
	 */
	public URLRequest(String urlString, String method) throws MalformedURLException {
		// Creates a request with no headers and no body.
		this(urlString, method, null);
	}

	/**
	 * Creates an {@link URLRequest} based on the given url, HTTP method
	 *
	 * @param urlString
	 *            that represents the target URL as a string
	 * @param method
	 *            HTTP method
	 * @throws MalformedURLException
	 */
	public URLRequest(String urlString, RequestMethod method) throws MalformedURLException {
		// Creates a request with no headers and no body.
		this(new URL(urlString), method, null, null);
	}

	/**
	 * Creates a GET {@link URLRequest} based on the given url string
	 * to be used for communicating with external endpoints.
	 *
	 * @param urlString
	 * @throws MalformedURLException
	 */
	public URLRequest(String urlString) throws MalformedURLException {
		this(urlString, RequestMethod.GET);
	}

	/**
	 * Creates an {@link URLRequest} object based on the given {@code URL url}. This is a convenience method for
	 * generating an {@link URLRequest} with the type of method = "GET" for the given URL.
	 *
	 * @param url
	 */
	public URLRequest(URL url) {

		// A null url is accepted here; only the string constructors can throw
		// MalformedURLException.
		this(url, RequestMethod.GET, null, null);
	}

	public RequestMethod method() {
		return method;
	}

	public void setMethod(RequestMethod method) {
		this.method = method;
	}

	public URL url() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public List<String> headerValue(String headerKey) {
		if (headerKey == null) {
			// Returns null rather than throwing for a missing key or a missing headers map.
			return null;
		}

		// The lookup is an exact-match get on the map, so header-name case must match how the keys
		// were stored.
		return headers == null ? null : headers.get(headerKey);
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	/**
	 * Convenience method to get the network request body as an {@link JSONObject}
	 *
	 * <h2>Example</h2>
	 *
	 * URLRequest getRequest = new URLRequest(getUrl); JSONObject object =
	 * getRequest.bodyAsJsonObject(); String status = object.getString("status");
	 *
	 * @return {@link JSONObject}, empty if the body is missing or not a valid JSON object
	 */
	public JSONObject bodyAsJsonObject() {
		if (body == null) {
			// Each call parses the body again and returns a new object; an unparseable body is
			// indistinguishable from an empty one.
			return new JSONObject();
		}
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			// body is not a valid JSON object
			return new JSONObject();
		}
	}

	/**
	 * Convenience method to get the network request body as an {@link JSONArray}.
	 *
	 *
	 * @return {@link JSONArray}, empty if the body is missing or not a valid JSON array
	 */
	public JSONArray bodyAsJsonArray() {
		if (body == null) {
			// Each call parses the body again and returns a new array; an unparseable body is
			// indistinguishable from an empty one.
			return new JSONArray();
		}
		try {
			return new JSONArray(body);
		} catch (JSONException e) {
			// body is not a valid JSON array
			return new JSONArray();
		}
	}

	/**
	 * Convenience method to get the request body of the request as a string
	 *
	 * @return {@link String}
	 */
	public String rawBody() {
		return body;
	}

	@Override
	public boolean equals(Object another) {
		if (!(another instanceof URLRequest)) {
			return false;
		} else {
			URLRequest anotherRequest = (URLRequest) another;

			// URL.equals may resolve host names, so comparing requests can block on a network
			// lookup.
			if (this.url == null && anotherRequest.url != null || this.url != null
					&& !this.url.equals(anotherRequest.url)) {
				return false;
			} else if (this.headers == null && anotherRequest.headers != null || this.headers != null
					&& !this.headers.equals(anotherRequest.headers)) {
				return false;
			} else if (this.body == null && anotherRequest.body != null || this.body != null
					&& !this.body.equals(anotherRequest.body)) {
				return false;
			} else if (this.method == null && anotherRequest.method == null || this.method != null
					&& this.method.equals(anotherRequest.method)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal requests share a hash;
		// URL.hashCode may also resolve the host.
		return Arrays.hashCode(new Object[] {
				this.url, this.headers, this.body, this.method
		});
	}
}
