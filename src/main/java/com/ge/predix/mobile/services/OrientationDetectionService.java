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
 * This class defines the REST API provided by the Orientation Detection Service. Clients
 * of this service will use these endpoints to implement the interface for 
 * checking the current orientation and automatically respond to orientation changes.
 *
 */
@RequestMapping("orientation")
public class OrientationDetectionService {
    /**
     * Subscription key passed to NotifyServiceManager; it must equal
     * OrientationChangeNotification.getName().
     */
    public static final String ORIENTATION_NOTIFICATION_NAME = "OrientationChanged";

    @Inject
    OrientationChangeManager manager;

    /**
     * This function provides the current device orientation via a REST API endpoint.
     * 
     * @param  serviceSession  A pointer to the SDK ServiceSession object which represents
     *         the context  for this REST operation.
     */
    @SuppressWarnings("unused")
    @RequestMapping(value = "/", method = RequestMethod.GET)
    public void getOrientation(ServiceSession serviceSession)
    {
    	// Used both by the GET endpoint and as the final step of a successful subscribe, so both
    	// answer 200 with the current orientation.
    	serviceSession.respondWithStatusCodeAndJSON(200, manager.getOrientation());
    }

    /**
     * This function implements a REST API endpoint which allows clients to subscribe to device orientation change
     * notifications. Upon successful subscription, the current orientation will be returned.
     * 
     * @param  serviceSession  A pointer to the SDK ServiceSession object which represents
     *         the context  for this REST operation.
     */
    @SuppressWarnings("unused")
    @RequestMapping(value = "/", method = RequestMethod.POST)
    public void subscribeOrientationChange(ServiceSession serviceSession)
    {
        String jsFunc;
        PredixSDKLogger.debug(this, "Trying to add a subscription for Orientation change notification event...");
        // read the request body
        JSONObject requestBody;
        // The body is expected to be a JSON object holding a "script" string, the function to call
        // on each orientation change.
        requestBody = serviceSession.request().bodyAsJsonObject();
        //get the key script obj in it
        if (!requestBody.has("script")) {
            sendResponse(serviceSession, 400, "Missing script element from body.");
            PredixSDKLogger.error(this, "Script key missing from body.");
            return;
        }
        try {
            // A present but non-string value, such as a number, raises ClassCastException instead
            // of JSONException, so both are caught and answered with 400.
            jsFunc = (String)requestBody.get("script");
        } catch (JSONException je) {
            sendResponse(serviceSession, 400, "Invalid script value");
            PredixSDKLogger.error(this, "No script key provided in request: " + je.getLocalizedMessage(), je);
            return;
        } catch (ClassCastException ce) {
        	sendResponse(serviceSession, 400, "Invalid script value");
        	PredixSDKLogger.error(this, "cast error on getting script value: " + ce.getLocalizedMessage(), ce);
            return;
        }
        // A whitespace-only script is rejected, because trim leaves it with length 0.
        if (null == jsFunc || jsFunc.trim().length() < 1)
        {
            sendResponse(serviceSession, 400, "Invalid script");
            PredixSDKLogger.error(this, "Invalid script value: " + jsFunc);
            return;
        }
        // Registration happens before the orientation is read, so a client that gets the 200 is
        // already subscribed.
        NotifyServiceManager.defaultInstance().registerSubscriber(ORIENTATION_NOTIFICATION_NAME, jsFunc);
        PredixSDKLogger.trace(this, "Added a subscription for Orientation change notification event: " + ORIENTATION_NOTIFICATION_NAME);
        // The request session is reused here, so the subscribe response carries the current
        // orientation JSON.
        getOrientation(serviceSession);
    }

    /**
     * This function implements a REST API endpoint which allows clients to unsubscribe to device orientation change
     * notifications.
     * 
     * @param  serviceSession  A pointer to the SDK ServiceSession object which represents
     *         the context  for this REST operation.
     */
    @SuppressWarnings("unused")
    @RequestMapping(value = "/", method = RequestMethod.DELETE)
    public void unsubscribeOrientationChange(ServiceSession serviceSession)
    {
        // Removes subscribers by notification name only; the request body is not read, and the
        // answer is 200 with no body.
        NotifyServiceManager.defaultInstance().unregisterSubscriber(ORIENTATION_NOTIFICATION_NAME);
        PredixSDKLogger.trace(this, "Removed subscription for Orientation change notification event: " + ORIENTATION_NOTIFICATION_NAME);
        sendResponse(serviceSession, 200, null);
    }

    /**
     * This function facilitates sending responses of requests on the Orientation Detection Service.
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
    	PredixSDKLogger.trace(this, "Sending final response as: "+status_code);
    	
        // Order matters: the status is set before the response is returned, data follows, and the
        // session is completed last.
        serviceSession.response().setStatusCode(status_code);
        
        serviceSession.responseReturn(serviceSession.response());
        
        // A null or empty message sends the status alone with no body.
        if ((null != message) &&
            (message.length() > 0))
        {
        	serviceSession.dataReturn(message.getBytes());
        }
        
        // Every error path ends here, so callers must return immediately afterwards and not
        // respond again.
        serviceSession.completeSession();
    }
}
