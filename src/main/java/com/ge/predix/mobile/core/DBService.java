/*
 * Serves PM-API requests under db: replication status and setup, closing, reading documents by id
 * or by type, and reading or adding attachments. Each handler that takes a database name first
 * checks it with isUnknownDatabase. It then passes defaultDatabaseName to the manager from
 * getManager and answers from that manager's callback, so responses are sent asynchronously.
 * Document and attachment results share mapCallback and respondWithResult, which turn a failure
 * into 404 or 500. Replication setup with wait=true answers from a notification listener instead
 * of from the setup callback.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.annotations.PathVariable;
import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.annotations.RequestParam;
import com.ge.predix.mobile.core.notifications.InitialReplicationCompleteNotification;
import com.ge.predix.mobile.enums.ParamLocation;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.network.ServiceSession;
import com.ge.predix.mobile.platform.NotificationRegistrar;
import com.ge.predix.mobile.platform.PredixConstants;
import com.google.common.eventbus.Subscribe;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The DBService class routes 'db' requests to the database manager
 */
@RequestMapping("db")
class DBService {

	@RequestMapping(value = "/{dbName}/replication", method = RequestMethod.GET)
	public void getReplicationStatus(ServiceSession serviceSession, @PathVariable String dbName) {
		if (isUnknownDatabase(serviceSession, dbName)) {
			return;
		}
		// The path name is only checked, never used: the work always targets defaultDatabaseName,
		// so ~ and the real name behave alike.
		Map<String, Object> status = getManager().getReplicationStatus(PredixMobileConfiguration.defaultDatabaseName);
		// A null status is answered 404; only a non-null map is serialized as JSON.
		if (status == null) {
			serviceSession.respondWithStatusCodeAndBody(404, "Replication has not been set up");
		} else {
			serviceSession.respondWithStatusCodeAndJSON(200, new JSONObject(status));
		}
	}

	/**
	 * Starts replication with the given URL. With wait=true the answer is sent once the initial
	 * one-shot pull is complete, when InitialReplicationCompleteNotification is posted.
	 */
	@RequestMapping(value = "/{dbName}/replication", method = RequestMethod.POST)
	public void setupReplication(final ServiceSession serviceSession, @PathVariable String dbName,
			@RequestParam(value = PredixConstants.Services.DB_REPLICATION_URL_KEY, location = ParamLocation.BODY) String replicationURL,
			@RequestParam(value = "wait", required = false, location = ParamLocation.QUERY) String wait) {
		if (isUnknownDatabase(serviceSession, dbName)) {
			return;
		}
		// Uses parseBoolean, so true in any letter case enables waiting; an absent value or
		// anything else, e.g. yes, does not.
		final boolean waitForInitialReplication = Boolean.parseBoolean(wait);
		final NotificationRegistrar registrar = Platform.instance.getNotificationRegistrar();
		// Answers 200 on the first InitialReplicationCompleteNotification it receives and
		// unregisters itself, so it responds only once.
		final Object initialReplicationListener = new Object() {
			@Subscribe
			public void initialReplicationComplete(InitialReplicationCompleteNotification notification) {
				registrar.unRegisterListener(this);
				serviceSession.respondWithStatusCode(200);
			}
		};
		// Registered before replication is started, so a completion notification posted while
		// setup is still running is not missed.
		if (waitForInitialReplication) {
			registrar.registerListener(initialReplicationListener);
		}
		getManager().setupReplication(PredixMobileConfiguration.defaultDatabaseName, replicationURL, new DBTaskCompleteCallback() {
			@Override
			public void onComplete(Boolean success, DBTaskFailure taskFailure) {
				// On failure the listener is removed so it cannot send a second answer later, and
				// the 500 response carries the failure text.
				if (!success) {
					if (waitForInitialReplication) {
						registrar.unRegisterListener(initialReplicationListener);
					}
					serviceSession.respondWithStatusCodeAndBody(500, DBTaskFailure.toString(taskFailure));
				} else if (!waitForInitialReplication) {
					serviceSession.respondWithStatusCode(200);
				}
			}
		});
	}

	@RequestMapping(value = "/close", method = RequestMethod.POST)
	public void close(final ServiceSession serviceSession) {
		// Close takes no database name, so no name check applies.
		getManager().close(new DBTaskCompleteCallback() {
			@Override
			public void onComplete(Boolean success, DBTaskFailure taskFailure) {
				respondWithResult(serviceSession, success, taskFailure, null);
			}
		});
	}

	@RequestMapping(value = "/{dbName}/document/{documentId}", method = RequestMethod.GET)
	public void getDocument(final ServiceSession serviceSession, @PathVariable String dbName, @PathVariable String documentId) {
		if (isUnknownDatabase(serviceSession, dbName)) {
			return;
		}
		getManager().getDocument(PredixMobileConfiguration.defaultDatabaseName, documentId, mapCallback(serviceSession));
	}

	@RequestMapping(value = "/{dbName}/type/{type}", method = RequestMethod.GET)
	public void getDocumentsByType(final ServiceSession serviceSession, @PathVariable String dbName, @PathVariable String type) {
		if (isUnknownDatabase(serviceSession, dbName)) {
			return;
		}
		// The type is passed as a one-element key list, and the matching documents come back as a
		// JSON array.
		getManager().getDocumentsByType(PredixMobileConfiguration.defaultDatabaseName, Collections.<Object>singletonList(type),
				new DBTaskCompleteMapListCallback() {
					@Override
					public void onComplete(Boolean success, List<Map<String, Object>> mapList, DBTaskFailure taskFailure) {
						respondWithResult(serviceSession, success, taskFailure, success ? new JSONArray(mapList).toString() : null);
					}
				});
	}

	@RequestMapping(value = "/{dbName}/attachments/{documentId}", method = RequestMethod.GET)
	public void getDocumentAttachments(final ServiceSession serviceSession, @PathVariable String dbName, @PathVariable String documentId) {
		if (isUnknownDatabase(serviceSession, dbName)) {
			return;
		}
		getManager().getDocumentAttachments(PredixMobileConfiguration.defaultDatabaseName, documentId, mapCallback(serviceSession));
	}

	/**
	 * Adds the attachments described in the body, an array of {url, contenttype, name}, to the document
	 */
	@RequestMapping(value = "/{dbName}/attachments/{documentId}", method = RequestMethod.POST)
	public void addDocumentAttachments(final ServiceSession serviceSession, @PathVariable String dbName, @PathVariable String documentId) {
		if (isUnknownDatabase(serviceSession, dbName)) {
			return;
		}
		// The body must be a JSON array. Each entry needs a url; contenttype and name may be
		// missing and are then null.
		JSONArray attachmentList = serviceSession.request().bodyAsJsonArray();
		DBStoreAttachment[] attachments = new DBStoreAttachment[attachmentList.length()];
		try {
			for (int i = 0; i < attachments.length; i++) {
				JSONObject attachment = attachmentList.getJSONObject(i);
				attachments[i] = urlAttachment(new URL(attachment.getString(PredixConstants.Services.DB_ATTACHMENT_URL_KEY)),
						attachment.optString(PredixConstants.Services.DB_ATTACHMENT_CONTENTTYPE_KEY, null),
						attachment.optString(PredixConstants.Services.DB_ATTACHMENT_NAME_KEY, null));
			}
		} catch (MalformedURLException | RuntimeException e) {
			serviceSession.respondWithStatusCodeAndBody(400, "Invalid attachment: " + e.getLocalizedMessage());
			return;
		}
		getManager().addDocumentAttachments(PredixMobileConfiguration.defaultDatabaseName, documentId, attachments, mapCallback(serviceSession));
	}

	/**
	 * Wraps the parsed values in a DBStoreURLAttachment whose getters return them unchanged.
	 */
	private static DBStoreURLAttachment urlAttachment(final URL url, final String contentType, final String name) {
		return new DBStoreURLAttachment() {
			public URL getURL() { return url; }
			public String getName() { return name; }
			public String getContentType() { return contentType; }
		};
	}

	/**
	 * The map is serialized only on success; on failure respondWithResult uses the failure text
	 * instead.
	 */
	private DBTaskCompleteMapCallback mapCallback(final ServiceSession serviceSession) {
		return new DBTaskCompleteMapCallback() {
			@Override
			public void onComplete(Boolean success, Map<String, Object> map, DBTaskFailure taskFailure) {
				respondWithResult(serviceSession, success, taskFailure, success ? new JSONObject(map).toString() : null);
			}
		};
	}

	/**
	 * Maps the outcome to a status: success gives 200 with the body, a NOT_FOUND failure gives
	 * 404, and any other failure gives 500. Both failure statuses carry the failure text.
	 */
	private static void respondWithResult(ServiceSession serviceSession, Boolean success, DBTaskFailure taskFailure, String body) {
		if (success) {
			serviceSession.respondWithStatusCodeAndBody(200, body);
		} else if (taskFailure != null && taskFailure.getFailureReason() == DBTaskFailure.FailureReason.NOT_FOUND) {
			serviceSession.respondWithStatusCodeAndBody(404, DBTaskFailure.toString(taskFailure));
		} else {
			serviceSession.respondWithStatusCodeAndBody(500, DBTaskFailure.toString(taskFailure));
		}
	}

	// only the default database is supported, as in CDBService
	private static boolean isUnknownDatabase(ServiceSession serviceSession, String dbName) {
		// Treats ~ as an alias for the default database. For example, /db/other/document/a gets
		// 404 Database not found, and the caller returns without touching the manager.
		if (!dbName.equals("~") && !dbName.equals(PredixMobileConfiguration.defaultDatabaseName)) {
			serviceSession.respondWithStatusCodeAndBody(404, "Database not found");
			return true;
		}
		return false;
	}

	/**
	 * Each call returns PredixCouchbaseManager.defaultInstance(), so all routes share that
	 * manager.
	 */
	private DBManager getManager() {
		return PredixCouchbaseManager.defaultInstance();
	}
}
