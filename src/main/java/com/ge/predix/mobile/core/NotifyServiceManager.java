package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.platform.NotificationBase;
import com.ge.predix.mobile.serviceFoundation.ServiceRouter;
import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes platform notifications to web-app JavaScript callbacks keyed by notification name. While
 * the router is in secure mode, notifications are held per name and replayed later.
 */
public class NotifyServiceManager implements NotificationHandler {
	/**
	 * One callback per name; registering a name again replaces its previous callback.
	 */
	private Map<String, String> observers;
	/** stores notifications in a queue while the service router is in secure mode */
	private Map<String, LinkedList<NotificationBase>> cachedNotificationsQueue;
	private boolean isSendingCachedNotifications = false;
	/** single threaded executor */
	private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	/**
	 * One core thread and an unbounded queue, so replayed notifications run one at a time in
	 * submission order.
	 */
	private final ThreadPoolExecutor newSingleThreadExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, queue);
	
	@Inject ServiceRouter serviceRouter;
	
	@Inject
	static NotifyServiceManager instance;
	/**
	 * Lazy creation is not synchronized, and static injection may also set this field.
	 */
	public static NotifyServiceManager defaultInstance() {
		if (instance == null) {
            instance = new NotifyServiceManager();
        }
        return instance;
	}
	
	private NotifyServiceManager() {
		// Read again in startNotificationsCapture, so a router set on MobileManager after
		// construction is picked up.
		serviceRouter = MobileManager.instance().getServiceRouter();
		observers = new HashMap<>();
		cachedNotificationsQueue = new HashMap<String, LinkedList<NotificationBase>>();
	}

	void startNotificationsCapture () {
		PredixSDKLogger.debug(getClass().getName(),"NotifyServiceManager: starting notifications capture.");
		serviceRouter = MobileManager.instance().getServiceRouter();
		Platform.instance.getNotificationRegistrar().registerListener(this);
	}
	
	void stopNotificationsCapture () {
		PredixSDKLogger.debug("NotifyServiceManager: stopping notifications capture.");
		Platform.instance.getNotificationRegistrar().unRegisterListener(this);
	}
	
	@Override
	public void registerSubscriber(String notificationName, String jsFunc) {
		PredixSDKLogger.debug("NotifyServiceManager: about to register for: " + notificationName);
		observers.put(notificationName, jsFunc);
	}
	
	@Override
	public boolean unregisterSubscriber(String notificationName) {
		PredixSDKLogger.debug("NotifyServiceManager: about to unregister for: " + notificationName);
		return observers.remove(notificationName) != null;
	}
	
	void unregisterAllSubscribers() {
		PredixSDKLogger.debug("NotifyServiceManager: about to unregister all subscribers.");
		observers.clear();
	}
	
	boolean hasSubscription(String notificationName) {
		// A name registered with a null callback counts as not subscribed.
		return observers.get(notificationName) != null;
	}
	
	Map<String, String> getAllSubscribers() {
		// Returns the live map rather than a copy, so a caller's changes affect dispatch.
		return observers;
	}
	
	@Subscribe
	public void listen(NotificationBase notification) {
		
		// Cached notifications return here and are replayed by sendCachedNotifications once secure
		// mode ends.
		if (cacheNotificationIfRequired(notification)) {
			PredixSDKLogger.debug(getClass().getName(), "NotifyServiceManager: notification cached.");
			return;
		}
		
		String notificationName = notification.getName();
		String jsFunc = null;
		
		// Special handling for "attime" notifications, which carry their script in the payload.
		// In the other cases the logic below depends on finding a stored js callback function
		// stored for a specific notification name
		if(notificationName.equals("attime")) {
			// extract jsFunc from the notification payload
			if(notification.getPayload() instanceof JSONObject) {
				try {
					JSONObject jsonPayload = (JSONObject)notification.getPayload();
					jsFunc = jsonPayload.getString("script");
				} catch (JSONException je) {
					// don't throw any exception instead log it
					PredixSDKLogger.error(this, "Error in parsing notification payload", je);
				} catch (ClassCastException ce){
					PredixSDKLogger.error(this, "Error in parsing notification payload", ce);
				}
			}
		}
		
		else {
		
			jsFunc = observers.get(notificationName);
		}
		
        // An unregistered name, a non-JSON "attime" payload or a missing "script" key drops the
        // notification here.
        if (null == jsFunc) {
            return;
        }
        JSONObject jsonPayload;
        Object payload = notification.getPayload();
        if (payload instanceof JSONObject) {
            jsonPayload = (JSONObject)payload;
        }
        else if (payload instanceof Map) {
            // Map payloads are wrapped in a JSONObject. Any other payload type is sent as an empty
            // object.
            jsonPayload = new JSONObject((Map)payload);
        }
        else {
            PredixSDKLogger.debug(
        		"NotifyServiceManager: received notification with unexpected payload type: NotificationName: " + notificationName);
            jsonPayload = new JSONObject();
        }
        String sanitizedJS = sanitizeJS(jsFunc, jsonPayload, notificationName);
        PredixSDKLogger.debug("NotifyServiceManager: sending a notification to webapp for :" + notificationName);
        Platform.instance.windowView().receiveAppNotification(sanitizedJS);
        // Every delivered notification also triggers a replay attempt for anything cached.
        sendCachedNotifications();
	}
	
	/**
	 * Builds the script string. With payload {"a":1} and name x, "onEvent" becomes
	 * onEvent({"a":1}); and "handle({}, '{notificationName}')" becomes handle({"a":1}, "x");
	 */
	private String sanitizeJS(String jsFunc, JSONObject notificationPayload, String notificationName) {
		PredixSDKLogger.trace(getClass().getName(), "sanitizing js function for sending a notification.");
		String payloadStringified = "";
		if(notificationPayload != null) {
			payloadStringified = notificationPayload.toString();
		}
		StringBuilder toReturn = new StringBuilder();
		// Without a '(' the string is treated as a bare function name and called with the payload.
		if(!jsFunc.contains("(")) {
			toReturn.append(jsFunc);
			//since the function name hasn't included the parentheses
			toReturn.append("(").append(payloadStringified).append(");");
		} else {
			String strJSFuncCopy = jsFunc;
			
			//Evaluate and replace string
			if(jsFunc.contains("{}")) {
				// Only the first "{}" is replaced. quoteReplacement keeps any '$' or '\' in the
				// payload literal.
				strJSFuncCopy = jsFunc.replaceFirst("[{]+[}]", Matcher.quoteReplacement(payloadStringified));
			}
			//Evaluate and replace string
			if(jsFunc.contains("{notificationName}")) {
				// Quoted placeholders are replaced first, so the name is never wrapped in two
				// pairs of quotes. Every form ends up double-quoted.
				strJSFuncCopy = strJSFuncCopy.replace("'{notificationName}'", "\"" + notificationName + "\"");
				strJSFuncCopy = strJSFuncCopy.replace("\"{notificationName}\"", "\"" + notificationName + "\"");
				strJSFuncCopy = strJSFuncCopy.replace("{notificationName}", "\"" + notificationName + "\"");
			}
			
			toReturn.append(strJSFuncCopy);
			//if jsfunc: endsWith(";") then leave as-is
			if(!jsFunc.endsWith(";"))
				toReturn.append(";");
		}
		
		return toReturn.toString();
	}
	
	/**
	 * Checks if the service router is in secure mode. If so, the notification is cached and 
	 * returns true. Returns false otherwise.
	 */
	private synchronized boolean cacheNotificationIfRequired(NotificationBase notification) {
		// cache notifications locally while in secure mode.
		if(serviceRouter.isInSecureMode())
		{
			// store here
			String notificationName = notification.getName();
			LinkedList<NotificationBase> nQueue = cachedNotificationsQueue.get(notificationName);
			if (null == nQueue) {
				nQueue = new LinkedList<NotificationBase>();
				cachedNotificationsQueue.put(notificationName, nQueue);
			}
			// Each name's list keeps arrival order. Names have no order among themselves, because
			// the map is a HashMap.
			nQueue.add(notification);
			return true;
		}
		return false;
	}
	
	/**
	 * Iterates over the entry set and sends all the available notifications
	 */
	private synchronized void sendCachedNotifications() {
		// protect against multiple calls at once
		if(isSendingCachedNotifications
			|| serviceRouter.isInSecureMode() // protect against secure mode
			|| (cachedNotificationsQueue.size() < 1)) // done iterating, no entry left
			return;
		
		// Replays go back through listen(), so a notification arriving while secure mode is on
		// again is cached again rather than lost.
		try {
			PredixSDKLogger.debug(getClass().getName(), "NotifyServiceManager: sending cached notifications.");
			isSendingCachedNotifications = true;
			Iterator<Map.Entry<String, LinkedList<NotificationBase>>> it = cachedNotificationsQueue.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry<String, LinkedList<NotificationBase>> pair = it.next();
		        PredixSDKLogger.trace(getClass().getName(), "NotifyServiceManager: sending cached notifications for: " + pair.getKey());
		        LinkedList<NotificationBase> notifications = pair.getValue();
		        // now iterate over the notification list and send them in FIFO
		        for(final NotificationBase notification: notifications) {
		        	// The executor thread's call into cacheNotificationIfRequired waits until this
		        	// synchronized method returns, so the map does not change during this
		        	// iteration.
		        	newSingleThreadExecutor.execute(new Runnable() {
						@Override
						public void run() {
							listen(notification);
						}
					});
		        }
		        // If secure mode got enabled meanwhile, stop sending the notifications
		        if(serviceRouter.isInSecureMode()) {
		        	PredixSDKLogger.debug(getClass().getName(), "NotifyServiceManager: secure mode got enabled while sending notifications! Stopping right away...");
		        	isSendingCachedNotifications = false;
		        	// the entry's notifications went to the executor, which caches them again
		        	it.remove();
		        	return;
		        }
		        // now the iteration for this entry is done, remove it
		        it.remove(); // avoids a ConcurrentModificationException	      
		    }
		} catch(Exception e) {
			PredixSDKLogger.error(getClass().getName(), "NotifyServiceManager: sendCachedNotifications error: " + e.getLocalizedMessage());
			e.printStackTrace();
		} finally{
			// Reset on every exit path, including exceptions.
			isSendingCachedNotifications = false;
		}
	}
	
    /**
     * Static facade whose methods always act on defaultInstance().
     */
    public static NotifyServiceManagerController controller = new NotifyServiceManagerController() {
		@Override
		public void startNotificationsCapture() {
			NotifyServiceManager.defaultInstance().startNotificationsCapture();
		}

		@Override
		public void stopNotificationsCapture() {
			NotifyServiceManager.defaultInstance().stopNotificationsCapture();
		}

		@Override
		public boolean hasListenerForName(String name) {
			return NotifyServiceManager.defaultInstance().hasSubscription(name);
		}
        
    };
}
