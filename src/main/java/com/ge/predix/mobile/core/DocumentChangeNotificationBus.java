package com.ge.predix.mobile.core;

import com.ge.predix.mobile.platform.NotificationBase;
import com.ge.predix.mobile.platform.NotificationSender;
import com.ge.predix.mobile.util.MapUtil;

import java.util.Map;

/**
 * A util mechanism for publishing Database document change notifications. Contains an implementation for DBDocChangedMapCallback interface.
 */
@SuppressWarnings({"rawtypes"})
public class DocumentChangeNotificationBus implements DBManager.DBDocChangedMapCallback{

	private String docChangeNotificationName;
	private NotificationSender notifyServiceManager;

	public DocumentChangeNotificationBus(String docChangeNotificationName, NotificationSender notifyServiceManager) {
		this.docChangeNotificationName = docChangeNotificationName;
		this.notifyServiceManager = notifyServiceManager;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(Boolean success, Map docChangedNotification) {
		// payload is flagged with the notification name and carries the change details
		final Map<String, Object> payload = new MapUtil<String, Object>(docChangeNotificationName, true).asMap();
		// A change entry whose key equals the notification name replaces the true flag.
		payload.putAll(docChangedNotification);

		NotificationBase notification = new NotificationBase() {

			@Override
			public String getName() {
				return docChangeNotificationName;  // same as used to create the DocumentChangeNotificationBus 
			}
			
			@Override
			public Object getPayload() {
				return payload;
			}
		};
			
		// The notification is posted on the thread that delivered the change callback.
		notifyServiceManager.postNotification(notification);
	}

}
