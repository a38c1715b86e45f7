/*
 * Secure endpoint under /log. A PUT to its root passes the "level" and "log" request parameters to
 * the SDK logger and replies with status 201.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.annotations.RequestParam;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.ServiceSession;

@RequestMapping(value = "/log", isSecure = true)
class LogService {

	@RequestMapping(value = "/", method = RequestMethod.PUT)
	public void logMessage(ServiceSession session,
			@RequestParam(value = "log") final String rawJSONString,
			@RequestParam(value = "level") final String levelAsString) {
		
		PredixSDKLogger.log(levelAsString, rawJSONString);
		// The status is sent only after the log call returns.
		session.respondWithStatusCode(201);
	}
}
