/*
 * Serves the notify REST routes: /events manages script subscriptions to named notifications, and
 * /attime manages scheduled local notifications. Each handler checks the path and JSON body and
 * answers 400 on bad input. It then delegates subscription state to NotifyServiceManager and
 * scheduling to the platform's LocalNotificationManager. Document-change subscriptions are keyed
 * as name/docid and are stored only after the document is found in the default database. Every
 * route ends in one of the two sendResponse overloads, and asynchronous work replies from inside
 * its callback.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.annotations.PathVariable;
import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.enums.NotificationError;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.ServiceSession;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RequestMapping("notify")
class NotifyService {

	/**
	 * Both references are captured once at construction, so later changes to
	 * PredixCouchbaseManager's default or to Platform.instance are not seen by this object.
	 */
	private DBManager mDBManager;
	Platform platform;

	NotifyService() {
		mDBManager = PredixCouchbaseManager.defaultInstance();
		platform = Platform.instance;
	}

	@RequestMapping(value = "/events/{notificationName}", method = RequestMethod.POST)
	public void subscribeAnEvent(final ServiceSession serviceSession,
			@PathVariable String notificationName) {
		// A null docid marks a plain named subscription with no document attached.
		doSubscription(serviceSession, notificationName, null);
	}
	
	@RequestMapping(value = "/events/{notificationName}/{docid}", method = RequestMethod.POST)
	public void subscribeAnEventOnDocumentChanges(final ServiceSession serviceSession, 
			@PathVariable String notificationName, 
			@PathVariable final String docid) {
		doSubscription(serviceSession, notificationName, docid);
	}

	private void doSubscription(final ServiceSession serviceSession,
			String notificationName, final String docid) {
		PredixSDKLogger.trace("NotifyService: subscription for an event.");
		// A null name or a whitespace-only name such as "  " is rejected before the body is read.
		if ((null == notificationName)
				|| (notificationName.trim().length() < 1)) {
			sendResponse(serviceSession, 400,
					"Invalid notification name in uri.");
			return;
		}
		JSONObject requestBody = serviceSession.request().bodyAsJsonObject();
		// The key is checked first so that a missing script gets its own message; a present value
		// that is not a usable string is caught by the checks below.
		if (!requestBody.has("script")) {
			sendResponse(serviceSession, 400, "Missing script element from body");
			return;
		}

		final String jsFunc;
		try {
			// A non-string "script" value makes the cast throw ClassCastException, answered 400 too.
			jsFunc = (String) requestBody.get("script");
		} catch (JSONException | ClassCastException je) {
			PredixSDKLogger.error("NotifyService: no script key: "
					+ je.getLocalizedMessage());
			sendResponse(serviceSession, 400, "Invalid script");
			return;
		}
		// A blank script such as " " is rejected in the same way as one that cannot be read.
		if ((null == jsFunc) || (jsFunc.trim().length() < 1)) {
			PredixSDKLogger.error("NotifyService: Invalid script: " + jsFunc);
			sendResponse(serviceSession, 400, "Invalid script");
			return;
		}

		// Only this name uses docid. For any other name, a docid in the path is ignored and the
		// subscription is stored under the bare name.
		if (notificationName.equals("DocumentChangedNotification")) {
			if (null == docid) {
				PredixSDKLogger.error("NotifyService: DocID missing from DocumentChangedNotification request!");
				sendResponse(serviceSession, 400, "DocID missing from DocumentChangedNotification request!");
				return;
			}
			// For example, DocumentChangedNotification with docid abc gives the key
			// DocumentChangedNotification/abc, the same key the DELETE and GET routes build from
			// the same path.
			final String docChangeNotificationName = notificationName + "/" + docid;
			DBTaskCompleteMapCallback mapCallback = new DBTaskCompleteMapCallback() {
				@Override
				public void onComplete(Boolean success, Map<String, Object> map, DBTaskFailure taskFailure) {					
					// A failed lookup is treated as a missing document and answered 400. The
					// fetched contents are not used; the read only confirms that the document
					// exists.
					if (!success) {
						String errMsg = "Document with id: " + docid + " doesn't exist.";
				        PredixSDKLogger.error(errMsg);
						sendResponse(serviceSession, 400, errMsg);
						return;
					}            	
					// The database change listener posts the notification for every document that
					// has a subscriber.
					NotifyServiceManager.defaultInstance().registerSubscriber(docChangeNotificationName, jsFunc);
					PredixSDKLogger.trace("NotifyService: added a subscriber for DocumentChangedNotification event: " + notificationName);
					sendResponse(serviceSession, 201, "");
				}
			};
			// This call returns at once and the response is sent from the callback, so the session
			// stays open until the lookup finishes.
			mDBManager.getDocument(PredixMobileConfiguration.defaultDatabaseName, docid, mapCallback);
		} else {
			// Subscriptions not tied to a document are stored right away and answered 201 with an
			// empty body.
			NotifyServiceManager.defaultInstance().registerSubscriber(notificationName, jsFunc);
			PredixSDKLogger.trace("NotifyService: added a subscriber for event: " + notificationName);
			sendResponse(serviceSession, 201, "");
		}
	}

	@RequestMapping(value = "/events/{notificationName}", method = RequestMethod.DELETE)
	public void unsubscribeAnEvent(final ServiceSession serviceSession,
			@PathVariable String notificationName) {
		// Delegates with a null docId so the bare name is the key looked up.
		unsubscribeAnEvent(serviceSession, notificationName, null);
	}

	@RequestMapping(value = "/events/{notificationName}/{docid}", method = RequestMethod.DELETE)
	public void unsubscribeAnEvent(final ServiceSession serviceSession,
			@PathVariable String notificationName, @PathVariable String docId) {
		PredixSDKLogger.trace("NotifyService: un-subscribe for an event.");
		if ((null == notificationName)
				|| (notificationName.trim().length() < 1)) {
			sendResponse(serviceSession, 400,
					"Invalid notification name in uri.");
			return;
		}

		// For example, Foo with docId 42 becomes Foo/42, and a null docId leaves Foo unchanged.
		notificationName = notificationName + ((docId != null) ? "/" + docId : "");

		// Answers 200 when a subscriber was removed and 404 when none exists under that key; the
		// 404 message echoes the composed key.
		if (NotifyServiceManager.defaultInstance().unregisterSubscriber(
				notificationName))
			sendResponse(serviceSession, 200, "");
		else
			sendResponse(serviceSession, 404, notificationName
					+ " is not registered!");

	}

	@RequestMapping(value = "/events", method = RequestMethod.DELETE)
	public void unsubscribeAllEvents(final ServiceSession serviceSession) {
		PredixSDKLogger.trace("NotifyService: un-subscribe for all events.");
		// Always answers 200, even when nothing was registered.
		NotifyServiceManager.defaultInstance().unregisterAllSubscribers();
		sendResponse(serviceSession, 200, "");
	}

	@RequestMapping(value = "/events/{notificationName}", method = RequestMethod.GET)
	public void hasSubscribedForEvent(final ServiceSession serviceSession,
			@PathVariable String notificationName) {
		hasSubscribedForEvent(serviceSession, notificationName, null);
	}

	@RequestMapping(value = "/events/{notificationName}/{docid}", method = RequestMethod.GET)
	public void hasSubscribedForEvent(final ServiceSession serviceSession,
			@PathVariable String notificationName, @PathVariable String docId) {
		PredixSDKLogger.trace("NotifyService: checking subscription for an event.");
		if ((null == notificationName)
				|| (notificationName.trim().length() < 1)) {
			sendResponse(serviceSession, 400,
					"Invalid notification name in uri.");
			return;
		}
		
		// Builds the key the same way as the unsubscribe route, so GET and DELETE address the same
		// entry.
		notificationName = notificationName + ((docId != null) ? "/" + docId : "");

		if (NotifyServiceManager.defaultInstance().hasSubscription(notificationName))
				sendResponse(serviceSession, 200, "");
		else
			sendResponse(serviceSession, 404, notificationName
					+ " is not registered!");
	}

	@RequestMapping(value = "/events", method = RequestMethod.GET)
	public void getAllSubscribers(final ServiceSession serviceSession) {
		PredixSDKLogger.trace("NotifyService: get all subscribers.");
		Map<String, String> allSubscribers = NotifyServiceManager
				.defaultInstance().getAllSubscribers();
		// Sent as a JSON object through the Map overload; an empty map still sends {}.
		sendResponse(serviceSession, 200, allSubscribers);
	}

	@RequestMapping(value = "/attime", method = RequestMethod.POST)
	public void scheduleANotification(final ServiceSession serviceSession) {
		PredixSDKLogger.trace("NotifyService: schedule a notification.");
		JSONObject requestBody = serviceSession.request().bodyAsJsonObject();
		// Both keys are required up front, so one 400 covers either one being missing.
		if (!requestBody.has("date") || !requestBody.has("prompt")) {
			sendResponse(serviceSession, 400,
					"Missing either of date/prompt element from body");
			return;
		}

		String dateStr;
		String prompt;
		try {
			dateStr = (String) requestBody.get("date");
			prompt = (String) requestBody.get("prompt");
		} catch (JSONException | ClassCastException je) {
			PredixSDKLogger
					.error("NotifyService: invalid date/prompt element im body: "
							+ je.getLocalizedMessage());
			sendResponse(serviceSession, 400, "Invalid elements");
			return;
		}
		if ((null == dateStr) || (dateStr.trim().length() < 1)
				|| (null == prompt) || (prompt.trim().length() < 1)) {
			PredixSDKLogger
					.error("NotifyService: Invalid date/prompt element: "
							+ dateStr);
			sendResponse(serviceSession, 400,
					"Invalid date/prompt element");
			return;
		}

		PredixNotificationCallback notificationCallback = new PredixNotificationCallback() {
			@Override
			public void onComplete(Boolean success, NotificationError error,
					JSONArray notifications) {
				if (success) {
					PredixSDKLogger
							.trace("NotifyService: scheduled a notification.");
					sendResponse(serviceSession, 201, notifications.toString());
				} else
					handleAtTimeError(error, serviceSession);
			}
		};

		// The whole body is passed on, not only the two checked fields, so parsing the date and
		// any other keys is left to the platform manager. On success, the callback answers 201
		// with the returned notifications as a JSON array string.
		platform.LocalNotificationManager().scheduleNotification(requestBody,
				notificationCallback);

	}

	private void handleAtTimeError(NotificationError error,
			ServiceSession serviceSession) {

		// Maps platform errors to HTTP status: NOT_FOUND gives 404, INVALID_INPUT gives 400, and
		// EXCEPTION or any other value gives 500. The error's toString text is the response body.
		switch (error) {
		case NOT_FOUND:
			PredixSDKLogger.error("NotifyService: handleAtTimeError: "
					+ error.toString());
			sendResponse(serviceSession, 404, error.toString());
			break;
		case EXCEPTION:
			PredixSDKLogger.error("NotifyService: handleAtTimeError: "
					+ error.toString());
			sendResponse(serviceSession, 500, error.toString());
			break;
		case INVALID_INPUT:
			PredixSDKLogger.error("NotifyService: handleAtTimeError: "
					+ error.toString());
			sendResponse(serviceSession, 400, error.toString());
			break;
		default:
			PredixSDKLogger.error("NotifyService: handleAtTimeError: "
					+ error.toString());
			sendResponse(serviceSession, 500, error.toString());
		}
	}

	@RequestMapping(value = "/attime", method = RequestMethod.GET)
	public void getAllScheduledNotifications(
			final ServiceSession serviceSession) {
		PredixSDKLogger.trace("NotifyService: Get all scheduled notifications.");
		
		PredixNotificationCallback notificationCallback = new PredixNotificationCallback() {
			@Override
			public void onComplete(Boolean success, NotificationError error,
					JSONArray notifications) {
				if (success) {
					// On success, answers 200 with the current list as a JSON array string.
					sendResponse(serviceSession, 200, notifications.toString());
				} else
					handleAtTimeError(error, serviceSession);
			}
		};
		
		platform.LocalNotificationManager().getNotifications(
				notificationCallback);
	}

	@RequestMapping(value = "/attime", method = RequestMethod.DELETE)
	public void deleteAllScheduledNotifications(
			final ServiceSession serviceSession) {
		PredixSDKLogger.trace("NotifyService: Delete all scheduled notifications.");
		
		PredixNotificationCallback notificationCallback = new PredixNotificationCallback() {
			@Override
			public void onComplete(Boolean success, NotificationError error,
					JSONArray notifications) {
				if (success) {
					// On success, answers with an empty body and ignores the returned array.
					sendResponse(serviceSession, 200, "");
				} else
					handleAtTimeError(error, serviceSession);
			}
		};
		
		platform.LocalNotificationManager().cancelAllNotifications(
				notificationCallback);
	}

	@RequestMapping(value = "/attime/{notificationId}", method = RequestMethod.DELETE)
	public void deleteAScheduledNotification(
			final ServiceSession serviceSession,
			@PathVariable String notificationId) {
		PredixSDKLogger.trace("NotifyService: Deleting a scheduled notification.");
		
		if ((null == notificationId)
				|| (notificationId.trim().length() < 1)) {
			sendResponse(serviceSession, 400,
					"Invalid notificationId in uri.");
			return;
		}
		
		PredixNotificationCallback notificationCallback = new PredixNotificationCallback() {
			@Override
			public void onComplete(Boolean success, NotificationError error,
					JSONArray notifications) {
				if (success) {
					sendResponse(serviceSession, 200, "");
				} else
					handleAtTimeError(error, serviceSession);
			}
		};		
		// The id is wrapped as {"notificationId": id}, the form cancelNotification receives.
		JSONObject notification = new JSONObject();
		notification.put("notificationId", notificationId);
		platform.LocalNotificationManager().cancelNotification(notification,
				notificationCallback);
	}

	/**
	 * The order matters: the status is set before responseReturn sends the response, data follows,
	 * and completeSession closes the exchange. A null or empty message sends only the status.
	 */
	private void sendResponse(final ServiceSession serviceSession,
			int statusCode, final String message) {

		PredixSDKLogger.trace("NotifyService: returning final response as: "
				+ statusCode);
		serviceSession.response().setStatusCode(statusCode);
		serviceSession.responseReturn(serviceSession.response());
		if ((null != message) && (message.length() > 0))
			serviceSession.dataReturn(message.getBytes());
		serviceSession.completeSession();
	}

	private void sendResponse(final ServiceSession serviceSession,
			int statusCode, final Map<String,?> body) {

		PredixSDKLogger.trace("NotifyService: returning final response as: "
				+ statusCode);
		serviceSession.response().setStatusCode(statusCode);
		serviceSession.responseReturn(serviceSession.response());
		// A null body sends only the status; an empty map still sends {}.
		if (null != body) {
			// The raw cast lets JSONObject's Map constructor accept the wildcard-typed map.
			JSONObject result = new JSONObject((Map) body);
			serviceSession.dataReturn(result.toString().getBytes());
		}
		serviceSession.completeSession();
	}
}
