package com.ge.predix.mobile.network;

import com.ge.predix.mobile.enums.HTTPHeader;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.util.ListUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class that represents the response provided by a URLRequest.
 * Can be written to through a java.io.OutputStream, and read through a java.io.InputStream.
 */
public class URLResponse {
    /**
     * Nullable Integer; statusCode() unboxes it, so it must be set before that method is called.
     */
    private Integer statusCode;                         //HTTP status code
    private byte[] data;                                //body data of the response, as an array of bytes
    private Map<String, List<String>> headers;          //headers containing HTTP header information pertaining to the response
    private InputStream inputStream;                    //a java.io.InputStream object, used to read data from the response
    /**
     * Field initializers run before the constructor body, so the default constructor can wire its
     * input stream to this stream before any body is written.
     */
    private URLOutputStream outputStream = new URLOutputStream();   //a URLOutputStream object, used to write to the response
    private boolean isOpen = true;                      //false once the response has been closed
    /**
     * Only stored and returned; body conversions in this class use the platform default charset
     * instead.
     */
    private String encoding =  "UTF-8";                 //the content encoding of the response body data (defaults to UTF-8)

    /**
     * Default constructor, assuming the response will be populated by writing body data to the internal output stream.
     * The input stream of the response reads from that output stream, so data written through
     * writeDataToStream(byte[]) becomes readable from bodyInputStream().
     */
    public URLResponse() {
        try { //attempt to establish output stream
            // The map passed here becomes the live header map; it is not copied.
            initialize(new URLInputStream(outputStream), 200, new HashMap());
        } catch (Exception io) {
            PredixSDKLogger.warning(this, "Could not establish output stream for the given response.");
        }
    }

    /**
     * @param httpInputStream - an InputStream object that will be used to retrieve data
     * @param statusCode - the HTTP status code of the response
     * @param headers - a map of the headers included in the HTTP response
     */
    public URLResponse(InputStream httpInputStream, int statusCode, Map<String, List<String>> headers) {
        // Copied into a LinkedHashMap so the caller's map is never modified and insertion order is
        // kept; a null map throws NullPointerException.
        initialize(httpInputStream, statusCode, new LinkedHashMap<String,List<String>>(headers));
    }

    /**
     * Method to initialize the instance
     * @param httpInputStream - an InputStream object that will be used to retrieve data
     * @param statusCode - the HTTP status code of the response
     * @param headers - a map of headers set for the HTTPResponse
     */
    private void initialize(InputStream httpInputStream, int statusCode, Map<String, List<String>> headers) {
        inputStream = httpInputStream;
        this.headers = headers;
        setStatusCode(statusCode);
        // Always overwrites any Server header supplied by the caller.
        addHeader(HTTPHeader.Server.getValue(), Collections.singletonList("PredixMobile"));
    }

    /**
     * Copy constructor
     * @param other - an object created from which this new object would be copied
     */
    public URLResponse(URLResponse other) {
        // this() gives the copy its own output and input streams; the other response's streams are
        // never shared.
        this(); //create empty response
        if (other == null) { return; } //don't copy anything
        this.statusCode = other.statusCode;
        // The body array is shared by reference, not copied, so changes to its bytes show in both
        // responses.
        this.data = other.data;
        // getHeaders fills in Content-Type and Content-Length on the other response before they
        // are copied.
        this.setHeaders(other.getHeaders());
    }

    /* Public Methods */

    /**
     * Returns the HTTP status code for the response
     * @return Integer - the HTTP status code for the response
     */
    public int statusCode() {
        return statusCode;
    }

    /**
     * Returns a text description of the status code
     * @return string - the text description of the status code for the response
     */
    public String statusPhrase() {
        return getStatusString(statusCode());
    }

    /**
     * Gets the content-type of the response.
     * If no content-type is set, will return ContentType.Text
     * @return Returns the content-type of the response as a string
     */
    public String contentType() {
        // getHeaders adds a Content-Type header when none exists, so the fallback below is reached
        // only if that header holds a null or empty list.
        List<String> contentTypes = getHeaders().get(HTTPHeader.ContentType.getValue());
        if (contentTypes != null && contentTypes.size() > 0)
            return contentTypes.get(0);
        return ContentType.Text.toString();
    }

    /**
     * Returns the encoding of the data in the response.
     * @return the response data's encoding type
     */
    public String encoding() {
        return encoding;
    }

    /**
     * Change the encoding of the data in the response.
     * The string passed-in should be a charset specifier.
     * @param newEncoding - the new encoding type for the response, specified as a string
     */
    public void setEncoding(String newEncoding) {
        encoding = newEncoding;
    }

    /**
     * Sets the HTTP status code of the response.
     * Also replaces status line in header.
     * @param code - the HTTP status code the user wants the response to have
     */
    public void setStatusCode(Integer code) {
        statusCode = code;
        removeHeader(HTTPHeader.Null.getValue());
        // Stored under the HTTPHeader.Null key, e.g. 404 gives "HTTP/1.1 404 Not Found".
        addHeader(HTTPHeader.Null.getValue(), Collections.singletonList("HTTP/1.1 " + getStatusString(code)));
    }

    /**
     * Accessor for the inputStream attribute
     * @return an InputStream containing the header and body data for the response
     */
    public InputStream bodyInputStream() {
        return inputStream;
    }

    /**
     * Get the string text value associated with an HTTP status code
     * @param code an HTTP status code
     * @return a string containing the HTTP status message appropriate for the given code
     */
    private String getStatusString(Integer code) {
        // The prefix is built before the null check, so a null code reads "null ???".
        String numberAndStatus = "" + code + " ";
        if (code == null) {
            code = -1;
        }
        switch (code) {
            case 200:
                return numberAndStatus + "OK";
            case 201:
                return numberAndStatus + "Created";
            case 302:
                return numberAndStatus + "Found";
            case 307:
                return numberAndStatus + "Temporary Redirect";
            case 400:
                return numberAndStatus + "Bad Request";
            case 401:
                return numberAndStatus + "Unauthorized";
            case 403:
                return numberAndStatus + "Forbidden";
            case 404:
                return numberAndStatus + "Not Found";
            case 405:
                return numberAndStatus + "Method Not Allowed";
            case 409:
                return numberAndStatus + "Conflict";
            case 500:
                return numberAndStatus + "Internal Server Error";
            case 501:
                return numberAndStatus + "Not Implemented";
            case 504:
                return numberAndStatus + "Gateway Timeout";
            case 505:
                return numberAndStatus + "HTTP Version Not Supported";
            // Codes without a phrase keep their number, e.g. 418 gives "418 ???".
            default:
                return numberAndStatus + "???";
        }
    }

    /**
     * Sets the response body, replacing any existing body data, with a JSON object.
     * @param json JSON object to use as the body
     */
    public void setBodyAsJson(JSONObject json) {
        // A null JSON object leaves the current body and stream untouched.
        if (json != null) {
            setBodyAsString(json.toString());
        }
    }

    /**
     * Sets the response body, replacing any existing body data, with a JSON object.
     * @param map Map object to use as the body
     */
    public void setBodyAsMap(Map map) {
        JSONObject json = new JSONObject(map);
        setBodyAsJson(json);
    }

    /**
     * Sets the response body, replacing any existing body data, with text from the given string.  Uses the
     * platform's default charset.
     * @param data new string to use as the body
     */
    public void setBodyAsString(String data) {
        if (data == null) {
            this.data = null;
        } else {
            this.data = data.getBytes(); //converts using the platform default charset
        }
        if (this.data != null)
            writeDataToStream(this.data);
    }

    /**
     * Sets the response body with the data from the given parameter
     * @param data - the data to set for the body
     */
    public void setBodyAsString(byte[] data) {
        // The array is kept by reference, not copied.
        this.data = data;
        if (this.data != null)
            writeDataToStream(this.data);
    }

    /**
     * Concatenates two byte[] arrays and returns the result
     * @param data1 - byte array to concatenate with array2
     * @param data2 - array to concatenate with array1
     * @return byte array
     */
    private byte[] concatByteArrays(byte[] data1, byte[] data2) {
        int length1 = (data1 == null) ? 0 : data1.length;
        int length2 = (data2 == null) ? 0 : data2.length;
        // Returns null when both inputs are null or empty, and a new array otherwise.
        if ((length1 == 0) && (length2 == 0))
            return null;    //don't do anything
        // clone keeps the result independent of the caller's array.
        if (length1 == 0)
            return data2.clone();
        if (length2 == 0)
            return data1.clone();
        // E.g. lengths 3 and 2 give a 5-byte array with data2 starting at index 3.
        byte[] returnArray = new byte[length1 + length2];
        System.arraycopy(data1, 0, returnArray, 0, length1);
        System.arraycopy(data2, 0, returnArray, length1, length2);
        return returnArray;
    }

    /**
     * Appends the given data to the existing data in the body of the response.
     * @param data - the data to be appended to the existing body data
     */
    public void appendBody(byte[] data) {
        this.data = concatByteArrays(this.data, data);
        // Only the new bytes go to the stream; the stored body gets the full concatenation.
        writeDataToStream(data);
    }

    /**
     * Writes the given data to the body output stream.
     * @param data - the data to be written to the response
     */
    private void writeDataToStream(byte[] data) {
        if (data == null) { return; } //don't write anything, the data is null
        try {
            outputStream.write(data); //write data to the stream
            outputStream.flush();
        } catch (IOException io) {
            // Write failures are logged, not thrown, so the stored body and the stream can differ
            // afterwards.
            PredixSDKLogger.error(this, "Could not write data to stream!  Exception: " + io.getLocalizedMessage());
        }
    }

    /**
     * Returns the data of the response, interpreted as a string via the platform's default charset.
     * @return String representation of the response
     */
    public String body() {
        // Decoded with the platform default charset, not the encoding field.
        return (data == null) ? null : new String(data);
    }

    /**
     * Returns the internal array, not a copy; null when no body has been set.
     */
    public byte[] bodyAsData() {
        return data;
    }

    /**
     * Returns the data of the response, interpreted as a JSON object.
     * @return a JSONObject containing the body data of the response.
     */
    public JSONObject bodyAsJson() {
        String str = body();
        // Throws JSONException when the body is not a JSON object.
        return str == null ? null : new JSONObject(str);
    }

    /**
     * Returns the list of headers for the URLResponse.  This method will set a few required headers
     * before returning, if they have not been set.
     * @return Map<String, List<String>> the headers for the URLResponse
     */
    public Map<String, List<String>> getHeaders() {
        // Missing Content-Type and Content-Length are added to the live map, so calling this can
        // change equals and hashCode results.
        if (!containsHeader(HTTPHeader.ContentType.getValue())) {
            boolean isJson = false;
            try {
                isJson = bodyAsJson() != null; //throws if the body is not valid json; content type then falls back to text
            } catch (Exception ignore) {}
            // JSON only when the body parses as an object; an array or plain text body gets the
            // text type.
            setContentType(isJson ? ContentType.JSON : ContentType.Text);
        }
        // Only added when absent; an existing value is never recomputed here.
        if (!containsHeader(HTTPHeader.ContentLength.getValue())) {
            setContentLength(data);
        }
        return headers;
    }

    /**
     * Returns the list of headers for the URLResponse, in a simplified, "flat", representation
     * @return map containing simplified form of headers (header-value for key-value)
     */
    public Map<String, String> getFlatHeaders() {
        Map<String, List<String>> headerList = getHeaders(); //get headers
        if (headerList == null) { return null; }
        Map<String, String> flatHeaders = new HashMap(headerList.size());   //create new map for flattened header list
        //populate the new map with header key-value pairs, where the value is a properly separated list
        for (String headerName : headerList.keySet()) {
            // Multiple values for one header are joined with commas into one string.
            flatHeaders.put(headerName, ListUtil.separateListByDelimiter(headerList.get(headerName), ","));
        }
        //return an immutable flattened set of headers for the URLResponse, in a map
        return Collections.unmodifiableMap(flatHeaders);
    }

    /**
     * sets a header value to a given header key.  If a value is already set for the key, that value is overwritten.
     * @param headerName name of the header
     * @param headerValues values for the header
     */
    public void addHeader(String headerName, List<String> headerValues) {
        // Created lazily, as a HashMap, when no map exists yet.
        if (headers == null) {
            headers = new HashMap<String, List<String>>();
        }
        headers.put(headerName, headerValues);
    }

    /**
     * Adds the provided headers to the existing set of headers.  If a header already exists, it is overwritten.
     * @param newHeaders headers to add
     */
    public void addHeaders(Map<String, List<String>> newHeaders) {
        if (headers == null) {
            headers = new HashMap<String, List<String>>();
        }
        // A null map throws NullPointerException.
        headers.putAll(newHeaders);
    }

    /**
     * Removes the value for the given header name, if possible
     * @param headerName name of header value to remove
     */
    void removeHeader(String headerName) {
        if (headerName == null || headers == null) { return; }
        headers.remove(headerName);
    }

    /**
     * sets the headers with new values, overwriting any existing values
     * @param newHeaders set of headers
     */
    public void setHeaders(Map<String, List<String>> newHeaders) {
        // Always copies into a LinkedHashMap, so later changes to newHeaders do not reach this
        // response.
        if (newHeaders == null) { headers = new LinkedHashMap<String, List<String>>(); }
        else { headers = new LinkedHashMap<>(newHeaders); }
    }

    /**
     * Tells whether or not this map contains a mapping for the key specified.
     * @return true - if we have a header under the given key
     */
    private boolean containsHeader(String key) {
        if (headers == null) { return false; }
        return headers.containsKey(key);
    }


    /**
     * Returns the data of the response, interpreted as a JSON array.
     * @return a JSONArray containing the body data of the response.
     */
    public JSONArray bodyAsJsonArray() {
        // Throws JSONException when the body is not a JSON array.
        return new JSONArray(body());
    }

    /**
     * Used to close the response, flushing and closing its output stream.
     */
    public void close() {
        // Marked closed first, so isOpen() is false even if flushing or closing fails.
        isOpen = false; //mark the response as closed
        try {
            // Flush and close are tried separately so a failed flush still lets the close run.
            outputStream.flush();
        } catch (IOException io) {
            PredixSDKLogger.warning(this, "Could not flush stream!", io);
        }
        try {
            outputStream.close();
        } catch (Exception io) {
            PredixSDKLogger.warning(this, "Failed to close response output stream.  Stream may think there is more data when the connection is closed.");
        }
    }

    /**
     * Function used to determine if stream was closed.  If true, then the stream is not considered open.
     * @return a flag determining if the response stream is open
     */
    public boolean isOpen() { return isOpen; }

    /* Private methods */

    /**
     * Sets the content length header of the response
     * This method, like the one below, should only be called after data has been set for the body
     * (otherwise, it will be set @ 0, which may not be correct)
     */
    private void setContentLength(byte[] data) {
        // Counts bytes, not characters; a 5-byte body gives "5".
        int length = data == null ? 0 : data.length;
        addHeader(HTTPHeader.ContentLength.getValue(), Collections.singletonList("" + length));
    }

    /**
     * Sets the content-type of the response.  Interprets the given contentType via the utility class ContentType
     * Note that this is used when no other set value is returned from contentType()
     * @param type - type of content, as a value from the ContentType class
     */
    private void setContentType(ContentType type) {
        addHeader(HTTPHeader.ContentType.getValue(), Collections.singletonList(type.toString()));
    }

    /* Overrides */

    /**
     * Check if this response is equivalent to another response
     * @param o response to check against
     * @return true if, and only if, all instance variables of the two responses considered are equivalent
     */
    @Override
    public boolean equals(Object o) {
        // Also false for null, since instanceof is false for null.
        if (! (o instanceof URLResponse)) { return false; }
        URLResponse other = (URLResponse)o; //create a URLResponse reference for easier use
        //check status codes
        if (statusCode == null && other.statusCode != null ||
                statusCode != null && !statusCode.equals(other.statusCode)) { return false; }
        //check headers
        if (headers == null && other.headers != null ||
                headers != null && !headers.equals(other.headers)) { return false; }
        //check body data
        if (!Arrays.equals(data, other.data)) { return false; }
        //check to see if both URLResponse objects are open
        if (isOpen != other.isOpen) { return false; }
        // Encoding and the streams are not compared, so responses differing only there are equal.
        return true; //passed all checks, all instance variables checked are equivalent
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; data is hashed by content, matching Arrays.equals.
        return Arrays.hashCode(new Object[]{statusCode, headers, Arrays.hashCode(data), isOpen});
    }
}
