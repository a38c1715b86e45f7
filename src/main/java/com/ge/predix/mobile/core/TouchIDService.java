/*
 * Answers two touch ID routes. GET / reports whether the injected TouchID supports authentication,
 * and GET /validate asks it to authenticate the user and answers from its callback. Both handlers
 * build a JSON object of string values, and sendResponse logs it, writes it and completes the
 * session. The touchID field must be set, by injection or by the setter, before either route is
 * called.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.ServiceSession;

import javax.inject.Inject;

import org.json.JSONObject;

@RequestMapping(value = "/touchid")
public class TouchIDService {

    @Inject
    public TouchID touchID;

    private JSONObject jsonObject;
    private final String SUPPORTED_KEY = "supported";
    private final String OWNER_KEY = "owner";
    private final String FAIL_REASON_KEY = "fail-reason";
    private final String EMPTY_PROMPT_MESSAGE = "prompt= ";

    @RequestMapping(value = "/", method = RequestMethod.GET)
    public void isSupported(final ServiceSession serviceSession) {

        serviceSession.responseReturn(serviceSession.response());

        jsonObject = new JSONObject();

        // The values are the strings true and false, not JSON booleans, and fail-reason appears
        // only when support is missing.
        if (touchID.isSupported()) {
            jsonObject.put(SUPPORTED_KEY, "true");
            sendResponse(serviceSession, jsonObject);
        } else {
            jsonObject.put(SUPPORTED_KEY, "false");
            jsonObject.put(FAIL_REASON_KEY, touchID.getSupportedReason());
            sendResponse(serviceSession, jsonObject);
        }
    }

    @RequestMapping(value = "/validate", method = RequestMethod.GET)
    public void isValidated(final ServiceSession serviceSession) {

        serviceSession.responseReturn(serviceSession.response());

        jsonObject = new JSONObject();

        // The whole query string is used rather than a named parameter. For a=Hello the prompt
        // becomes Hello, and for a=b=c it becomes b=c, because the split keeps at most two parts
        // and drops the name before the first =.
        String prompt = serviceSession.request().url().getQuery();

        // A missing query, or one without =, is replaced by the fallback, which splits into a
        // prompt of a single space.
        if (prompt == null || !prompt.contains("=")) {
            // Something wrong. Fall back to a blank prompt.
            prompt = EMPTY_PROMPT_MESSAGE;
        }
        prompt = prompt.split("=", 2)[1];

        // The response is sent only when the callback fires, so the session stays open until
        // TouchID reports back.
        touchID.validate(prompt, new TouchIDCallback() {
            @Override
            public void onComplete(boolean supported, boolean isOwner, String failReason) {
                // A successful owner check omits fail-reason. Every other outcome includes it
                // alongside supported and owner.
                if (isOwner) {
                    jsonObject.put(SUPPORTED_KEY, String.valueOf(supported));
                    jsonObject.put(OWNER_KEY, String.valueOf(isOwner));

                    sendResponse(serviceSession, jsonObject);
                } else {
                    jsonObject.put(SUPPORTED_KEY, String.valueOf(supported));
                    jsonObject.put(OWNER_KEY, String.valueOf(isOwner));
                    jsonObject.put(FAIL_REASON_KEY, failReason);

                    sendResponse(serviceSession, jsonObject);
                }
            }
        });
    }

    private void sendResponse(final ServiceSession serviceSession, final JSONObject message) {
        PredixSDKLogger.trace("TouchID: returning message: " + message.toString());
        // The JSON is handed to the session before completeSession is called, so it is written
        // before the session completes.
        serviceSession.dataReturn(message);
        serviceSession.completeSession();
    }

    /**
     * Simple setter to inject TouchID
     * @param touchID
     */
    public void setTouchID(TouchID touchID) {
        this.touchID = touchID;
    }
}
