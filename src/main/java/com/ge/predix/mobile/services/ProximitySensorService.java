package com.ge.predix.mobile.services;

import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.core.NotifyServiceManager;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.ServiceSession;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the REST API provided by the Proximity Sensor Service. Clients
 * of this service will use these endpoints to implement the interface for 
 * checking the current proximity sensor data and automatically respond to proximity sensor
 * changes.
 *
 */
@RequestMapping("proximity")
public class ProximitySensorService {
    
    /**
     * Subscription key shared with ProximityNotification.getName().
     */
    public static final String PROXIMITY_NOTIFICATION_NAME = "ProximityNotification";

    @Inject
    ProximityManager mManager;

    @SuppressWarnings("unused")
    @RequestMapping(value = "/", method = RequestMethod.GET)
	/**
	 * This function provides the current device proximity via a REST API endpoint.
	 * 
	 * @param  serviceSession  A pointer to the SDK ServiceSession object which represents
	 *         the context  for this REST operation.
	 */
    public void getProximity(final ServiceSession serviceSession)
    {
    	// The response is sent from the callback, not from this method, so the session stays open
    	// until the manager calls back.
    	PredixSDKLogger.debug(this, "Trying to get Proximity sensor data...");
    	// register callback
    	ProximityCallback proximityCallback = new ProximityCallback()
    	{
    		@Override
    		public void onComplete(boolean success, JSONObject responseObj, String errMsg) 
    		{
    			// check for error
    			if (success) 
    			{
    				// Success answers 200 with the sensor JSON; failure answers 500 with errMsg as
    				// the body.
    				serviceSession.respondWithStatusCodeAndJSON(200, responseObj);
    				PredixSDKLogger.debug(this, "get Proximity data success.");
    			} 
    			else
    			{
    				serviceSession.respondWithStatusCodeAndBody(500, errMsg);
    				PredixSDKLogger.error(this, "get Proximity data failed: " + errMsg);
    			}
    		}
    	};
    	// try to get proximity data
    	mManager.getProximity(proximityCallback);
    }

    @SuppressWarnings("unused")
    @RequestMapping(value = "/", method = RequestMethod.POST)
	/**
	 * This function implements a REST API endpoint which allows clients to subscribe to proximity change
	 * notifications. Upon successful subscription, the current proximity data will be returned.
	 * 
	 * @param  serviceSession  A pointer to the SDK ServiceSession object which represents
	 *         the context  for this REST operation.
	 */
    public void subscribeProximityEvent(ServiceSession serviceSession)
    {    	    	
        String jsFunc;
        PredixSDKLogger.debug(this, "Trying to add a subscription for Proximity sensor notification event...");
        // read the request body
        JSONObject requestBody;
        // The body must be a JSON object whose "script" entry is a non-blank string.
        requestBody = serviceSession.request().bodyAsJsonObject();
        //get the key script obj in it
        if (!requestBody.has("script")) {
            sendResponse(serviceSession, 400, "Missing script element from body.");
            PredixSDKLogger.error(this, "Script key missing from body.");
            return;
        }
        try {
            // A non-string "script" value throws ClassCastException, answered with 400 as well.
            jsFunc = (String)requestBody.get("script");
        } catch (JSONException | ClassCastException je) {
            sendResponse(serviceSession, 400, "Invalid script");
            PredixSDKLogger.error(this, "No script key provided in request: " + je.getLocalizedMessage());
            return;
        }
        // Whitespace-only scripts are rejected with 400.
        if (null == jsFunc || jsFunc.trim().length() < 1)
        {
            sendResponse(serviceSession, 400, "Invalid script");
            PredixSDKLogger.error(this, "Invalid script value: " + jsFunc);
            return;
        }
        // Registered before the sensor is queried, so the subscription stays in place even if the
        // following read returns 500.
        NotifyServiceManager.defaultInstance().registerSubscriber(PROXIMITY_NOTIFICATION_NAME, jsFunc);
        PredixSDKLogger.trace(this, "Added a subscription for Proximity sensor notification event: " + PROXIMITY_NOTIFICATION_NAME);
        // Finishes through the asynchronous getProximity, which sends the 200 or 500 response.
        getProximity(serviceSession);
    }

    @SuppressWarnings("unused")
    @RequestMapping(value = "/", method = RequestMethod.DELETE)
	/**
	 * This function implements a REST API endpoint which allows clients to unsubscribe to device proximity change
	 * notifications.
	 * 
	 * @param  serviceSession  A pointer to the SDK ServiceSession object which represents
	 *         the context  for this REST operation.
	 */
    public void unsubscribeProximityEvent(final ServiceSession serviceSession)
    {
    	// register callback
    	ProximityCallback proximityCallback = new ProximityCallback()
    	{
    		@Override
    		public void onComplete(boolean success, JSONObject responseObj, String errMsg) 
    		{
    			// check for error
    			if (success) 
    			{
    				serviceSession.respondWithStatusCodeAndJSON(200, responseObj);
    				PredixSDKLogger.debug(this, "unsubscribe Proximity Event success.");
    			} 
    			else
    			{
    				serviceSession.respondWithStatusCodeAndBody(500, errMsg);
    				PredixSDKLogger.error(this, "unsubscribe Proximity Event failure:" + errMsg);
    			}
    		}
    	};
        // The subscriber is removed before the sensor is stopped, so it stays removed even when
        // stopping reports failure.
        NotifyServiceManager.defaultInstance().unregisterSubscriber(PROXIMITY_NOTIFICATION_NAME);
        PredixSDKLogger.trace(this, "Removed subscription for Proximity sensor notification event: " + PROXIMITY_NOTIFICATION_NAME);
        // The response is sent by proximityCallback once the manager reports whether stopping
        // succeeded.
        mManager.stopProximity(proximityCallback);
    }

    /**
	 * This function facilitates sending responses of requests on the Proximity Service.
	 * 
	 * @param  serviceSession  A pointer to the SDK ServiceSession object which represents
	 *         the context  for this REST operation.
	 * @param  status_code     The standard HTTP status code to return, based on request
	 *         success or fail.
	 * @param  message         If the status code indicates a failure, then an error message
	 *         needs to be provided. Otherwise a null value is accepted.
	 */
    private void sendResponse(ServiceSession serviceSession, int status_code, String message)
    {
    	PredixSDKLogger.trace(this, "Returning final response as: "+status_code);
    	
        // The status is set before the response is returned, then the optional body, then the
        // session is completed.
        serviceSession.response().setStatusCode(status_code);
        
        serviceSession.responseReturn(serviceSession.response());
        
        // A null or empty message sends only the status code.
        if ((null != message) &&
            (message.length() > 0))
        {
        	serviceSession.dataReturn(message.getBytes());
        }
        
        serviceSession.completeSession();
    }
}
