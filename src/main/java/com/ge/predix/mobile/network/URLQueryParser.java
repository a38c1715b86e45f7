package com.ge.predix.mobile.network;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parser for a URL query string, used to easily retrieve either the value for a given parameter, or to build a
 * query string for a network request.
 *
 * <p>
 * </p>
 *
 * <h2>Example</h2>
 *
 * URLQueryParser parser = new URLQueryParser(request.url()); parser.addQueryParameter("targetParam", "newVal");
 * URL newUrl = parser.url();
 */
public class URLQueryParser {
  private URL url;
  Map<String, String> queryMap = new LinkedHashMap<String, String>();

  /**
   *
   * Create a query parser from an URL. A query parser can be used to parse through the
   * query portion of a URL or to modify the query portion by adding query key-value pairs to it.
   *
   * @param url instance in order to parse or modify its query portion
   */
  public URLQueryParser(URL url) {
    if (url != null) {
      // The base URL keeps only the protocol, host, explicit port and path; the query, user info
      // and fragment are dropped and the query is rebuilt from the map.
      String baseUrl = url.getProtocol() + "://" + url.getHost() + (url.getPort() != -1 ? ":" + url.getPort() : "")
          + url.getPath();
      try {
        this.url = new URL(baseUrl);
      } catch (MalformedURLException e) {
        // If the rebuilt string is rejected, the full original URL is kept, and url() would then
        // append the query a second time.
        this.url = url;
      }
      String queryStr = url.getQuery();
      parseQueryStringIntoMap(queryStr);
    }
  }

  /**
   * Create a query parser from an URL string. A query parser can be used to parse through the query portion of a URL or
   * to modify the query portion by adding query key-value pairs to it.
   *
   * @param url String that sets the URL instance in order to parse or modify one or more name-value pair
   */
  public URLQueryParser(String url) throws MalformedURLException {
    this(new URL(url));
  }

  /**
   * This method returns the value of the specified query parameter. This corresponds to the value visible on the right
   * hand side of "=" for a query part in the query string.
   *
   * @param parameter to retrieve
   *
   * @return value of the named query parameter or {@code null} if the key isn't present in the parsed object
   */
  public String getValueForParameter(String parameter) {
    return queryMap.get(parameter);
  }

  /**
   * Build a new URL from the parsed base URL and the current query parameters. This can be used after modifying the
   * query parameters.
   *
   * @return {@code URL} with the modified query portion, or {@code null} if it can't be built
   */
  public URL url() {
    StringBuilder urlBuilder = new StringBuilder(urlString());
    Map<String, String> copyMap = new LinkedHashMap<String, String>(queryMap);
    // The map is a LinkedHashMap, so parameters come out in insertion order. A re-added key keeps
    // its first position but takes the new value.
    String[] keyArr = copyMap.keySet().toArray(new String[copyMap.size()]);

    if (keyArr.length > 0) {
      urlBuilder.append("?");
    }

    for (int i = 0; i < keyArr.length; i++) {
      String value = copyMap.get(keyArr[i]);
      urlBuilder.append(keyArr[i]);
      // An empty value writes the bare key, e.g. {a="", b="2"} gives "?a&b=2". No values are
      // percent-encoded.
      if (value != null && value.length() > 0) {
        urlBuilder.append("=");
        urlBuilder.append(value);
      }

      // Only place separator if this is not last element
      if (i + 1 != keyArr.length) {
        urlBuilder.append("&");
      }
    }

    try {
      return new URL(urlBuilder.toString());
    } catch (MalformedURLException e) {
      // A build failure is reported as null, never as an exception.
      return null;
    }
  }

  /**
   * Retrieve the text that represents the query map.
   *
   * @return {@code String} representation of the query map
   *
   */
  @Override
  public String toString() {
    return queryMap.toString();
  }

  /**
   * Add a query part to the query string by adding a query key-value pair to it.
   *
   * @param name is the query part {@code key} to add to the query string
   * @param value is the query part {@code value} to add to the query string
   */
  public void addQueryParameter(String name, String value) {
    // The value is kept whole, so "x=y" is stored as "x=y", and a null value is stored as the
    // empty string.
    addQueryPartToMap(name + "=" + (value == null ? "" : value));
  }

  private void parseQueryStringIntoMap(String queryStr) {
    if (queryStr == null) {
      return;
    }
    String[] queryParts = queryStr.split("&");
    findIndividualQueryParts(queryParts);
  }

  private void findIndividualQueryParts(String[] queryParts) {
    if (queryParts == null) {
      return;
    }

    for (String queryPart : queryParts) {
      addQueryPartToMap(queryPart);
    }
  }

  private void addQueryPartToMap(String queryPart) {
    // A part without "=" is a flag with an empty value, so "?flag&a=1" keeps flag -> "" and a.
    if (queryPart == null || queryPart.isEmpty()) {
      return;
    }

    // Only the first "=" separates name and value: "a=b=c" stores a -> "b=c". A later duplicate
    // key overwrites the earlier value.
    String[] pair = queryPart.split("=", 2);
    if (pair.length > 0) {
      queryMap.put(pair[0], pair.length > 1 ? pair[1] : "");
    }
  }

  private String urlString() {
    // With no base URL the result is just the query, which the URL constructor then rejects.
    return url != null ? url.toString() : "";
  }
}
