package com.ge.predix.mobile.enums;

/**
 * Representation of common store errors that can occur
 */
public enum NotificationError {
	NOT_FOUND("NOT_FOUND"), INVALID_INPUT("INVALID INPUT"), EXCEPTION("Exception occurred");

	private String error = null;
	private final String value;

	private NotificationError(String str) {
		this.value = str;
	}

	@Override
	public String toString() {
		if (null == error) {
			return this.value;
		} else {
			return value + ": " + error;
		}
	}

	/**
	 * This changes the shared enum constant, so the reason shows in every later toString of that
	 * constant until it is replaced.
	 */
	public NotificationError reason(String error) {
		this.error = error;
		return (NotificationError) this;
	}
}
