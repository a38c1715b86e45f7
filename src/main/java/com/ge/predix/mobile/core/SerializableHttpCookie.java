package com.ge.predix.mobile.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * This simple wrapper class can be used around HttpCookie
 * to allow the cookie to be serialized.
 * This also implements equals and hashCode based on the HttpCookie member.
 */
class SerializableHttpCookie implements Serializable {

	private static final long serialVersionUID = 6174381373722046734L;

	/**
	 * The field is transient so default serialization skips it; writeObject and readObject carry
	 * its state instead.
	 */
	private transient HttpCookie cookie;

	/**
	 * Create a SerializableHttpCookie wrapping a cookie
	 * @param cookie HttpCookie to wrap.
	 */
	public SerializableHttpCookie(final HttpCookie cookie) {
		this.cookie = cookie;
	}

	/**
	 * Get the wrapped HTTPCookie.
	 * @return The wrapped HTTPCookie.
	 */
	public HttpCookie getCookie() {
		return cookie;
	}

	// Write it out the long way, converting and writing out
	// the strings instead of mapping to serialized objects.
	// Use writeObject instead of default serialization as not all
	// these things are serializable by default.
	private void writeObject(final ObjectOutputStream out) throws IOException {
		// writeObject throws NullPointerException if the wrapped cookie is null.
		out.writeObject(cookie.getName());
		out.writeObject(cookie.getValue());
		out.writeObject(cookie.getComment());
		out.writeObject(cookie.getCommentURL());
		out.writeObject(cookie.getDomain());
		// getMaxAge returns a long, so it is written with writeLong; the read order in readObject
		// must match this sequence exactly.
		out.writeLong(cookie.getMaxAge());
		out.writeObject(cookie.getPath());
		out.writeObject(cookie.getPortlist());
		out.writeInt(cookie.getVersion());
		out.writeBoolean(cookie.getSecure());
		out.writeBoolean(cookie.getDiscard());
		out.writeBoolean(cookie.isHttpOnly());
	}

	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {

		// Read the fields back in the order writeObject wrote them
		final String name = (String) in.readObject();
		final String value = (String) in.readObject();

		// Name and value go through the constructor because HttpCookie has no setName, and the
		// constructor validates the name.
		this.cookie = new HttpCookie(name, value);
		this.cookie.setComment((String) in.readObject());
		this.cookie.setCommentURL((String) in.readObject());
		this.cookie.setDomain((String) in.readObject());
		this.cookie.setMaxAge(in.readLong());
		this.cookie.setPath((String) in.readObject());
		this.cookie.setPortlist((String) in.readObject());
		this.cookie.setVersion(in.readInt());
		this.cookie.setSecure(in.readBoolean());
		this.cookie.setDiscard(in.readBoolean());
		this.cookie.setHttpOnly(in.readBoolean());
	}

	@Override
	public boolean equals(Object obj) {
		// A wrapper compares equal to another wrapper or to a bare HttpCookie that is equal to the
		// wrapped one, so equality is checked against the unwrapped object.
		if (obj instanceof SerializableHttpCookie) {
			obj = ((SerializableHttpCookie) obj).getCookie();
		}
		if (!(obj instanceof HttpCookie)) {
			return false;
		}

		return (obj == cookie) || (cookie != null && cookie.equals(obj));
	}

	@Override
	public int hashCode() {
		// The value -1 is the hash used for a wrapper around null.
		return (cookie == null) ? -1 : cookie.hashCode();
	}

	@Override
	public String toString() {
		if (cookie == null) {
			return super.toString();
		}

		return cookie.toString();
	}

}
