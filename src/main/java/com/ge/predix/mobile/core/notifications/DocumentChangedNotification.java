/*
 * Per-document change notification whose name embeds the document id, so each document has its own
 * name, and whose changed data travels as the map payload.
 */
package com.ge.predix.mobile.core.notifications;

import com.ge.predix.mobile.platform.NotificationBase;

import java.util.Map;

/**
 * Notification for document changes for the DB manager
 */
public class DocumentChangedNotification extends NotificationBase<Map<String, Object>> {

	private String docId;

	public DocumentChangedNotification(String docId, Map<String, Object> payload) {
		this.docId = docId;
		setPayload(payload);
	}

	/**
	 * Being static, observers can build the name without an instance. For id abc it gives
	 * DocumentChangedNotification/abc.
	 */
	public static String notificationNameForDocumentId(String docId) {
		return "DocumentChangedNotification/" + docId;
	}

	@Override
	public String getName() {
		return notificationNameForDocumentId(docId);
	}
}
