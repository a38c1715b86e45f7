package com.ge.predix.mobile.enums;

/**
 * Representation of common store errors that can occur
 */
public enum NotificationError {
	NOT_FOUND("NOT_FOUND"), INVALID_INPUT("INVALID INPUT"), EXCEPTION("Exception occurred");

	private final ThreadLocal<String> error = new ThreadLocal<String>();
	private final String value;

	private NotificationError(String str) {
		this.value = str;
	}

	@Override
	public String toString() {
		if (null == error.get()) {
			return this.value;
		} else {
			return value + ": " + error.get();
		}
	}

	/**
	 * The reason is kept for the calling thread alone, so callers on other threads neither see nor
	 * replace it; it shows in that thread's later toString of the constant until it is replaced.
	 */
	public NotificationError reason(String error) {
		this.error.set(error);
		return this;
	}
}
