package com.ge.predix.mobile.services;

import com.ge.predix.mobile.platform.NotificationBase;

import org.json.JSONObject;

/**
 * Platform-Specific interface. This defines the notification used by the SDK to send
 * notifications of device orientation changes.
 * 
 *
 */
public class OrientationChangeNotification extends NotificationBase {

	public OrientationChangeNotification(JSONObject payload) {
		super(payload);
	}

	/**
	 * hashCode is not overridden alongside equals, so hash-based collections fall back to identity
	 * hashing.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof OrientationChangeNotification)) {
			return false;
		}
		else {
			OrientationChangeNotification notification_obj = (OrientationChangeNotification) obj;
			// Payloads are compared by reference, so two notifications built from equal but
			// distinct JSON objects are not equal.
			return (notification_obj.getPayload() == this.getPayload());
		}
	}

	@Override
	public String getName() {
		// Must match ORIENTATION_NOTIFICATION_NAME in the service, the name subscribers are
		// registered under.
		return "OrientationChanged";
	}
}
