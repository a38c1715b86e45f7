package com.ge.predix.mobile.services;

import com.ge.predix.mobile.platform.NotificationBase;

import org.json.JSONObject;

/**
 * Platform-Specific interface. This defines the notification used by the SDK to send
 * notifications of device proximity changes.
 * 
 *
 */
public class ProximityNotification extends NotificationBase {
	
	public ProximityNotification(JSONObject payload)
	{
		super(payload);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ProximityNotification))
		{
			return false;
		}
		else
		{
			ProximityNotification notification_obj = (ProximityNotification)obj;
			// Equality is payload identity, not JSON content equality.
			return (notification_obj.getPayload() == getPayload());
		}
	}

	@Override
	public String getName()
	{
		// Must match PROXIMITY_NOTIFICATION_NAME, the key subscribers are registered under.
		return "ProximityNotification";
	}

}
