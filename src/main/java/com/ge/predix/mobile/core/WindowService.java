package com.ge.predix.mobile.core;

import com.ge.predix.mobile.annotations.RequestCompleteOnReturn;
import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.annotations.RequestParam;
import com.ge.predix.mobile.enums.ParamLocation;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.enums.WaitState;
import com.ge.predix.mobile.exceptions.BadRequestException;
import com.ge.predix.mobile.exceptions.InternalServerErrorException;
import com.ge.predix.mobile.exceptions.NotFoundException;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.ServiceSession;
import com.ge.predix.mobile.platform.WaitStateModel;
import com.ge.predix.mobile.platform.WindowView;

import java.util.HashMap;

import org.json.JSONObject;

@UsesDaggerFactory
@RequestMapping(value = "/window")
class WindowService {

	Platform platform;
	DBManager dbManager;
	WindowHandler windowHandler;
	WindowView windowView;


	/**
	 * Reads Platform.instance once, at construction. A null instance fails at getDbManager, and
	 * later changes to the platform's database manager or window view are not seen here.
	 */
	public WindowService(){
		platform = Platform.instance;
		windowHandler = new WindowHandler();
		dbManager = platform.getDbManager();
		windowView = platform.windowView();
	}
	
	// When this method is called as POST the main html page
	// should be loaded into the webview
	@RequestMapping (value = "/pane", method=RequestMethod.POST)
	@RequestCompleteOnReturn
	public void pane(@RequestParam (value = "webapp", location=ParamLocation.QUERY) String appId) throws InternalServerErrorException, NotFoundException {

		PredixSDKLogger.trace("WindowService: received POST on pane.");
		PredixSDKLogger.trace("WindowService: webApp: " + appId);

		// we must have a dbManager instance to continue.
		if (dbManager == null)
			throw new InternalServerErrorException("Database manager has not been initialized before the pane service can be called");

		// Blocks the request until the web app loads or fails. A null or empty webapp parameter
		// makes the handler throw a RuntimeException.
		WindowHandler.WindowStatusCode result = windowHandler.loadWebAppForAppId(appId, platform, dbManager);
		if (result != WindowHandler.WindowStatusCode.Success) {
			// Both failure codes surface as 404, and the message tells them apart.
			String message = result == WindowHandler.WindowStatusCode.DocumentRetrievalError ? 
					"An error occurred while trying to retrieve the web app document" : 
						"Path to web app could not be determined";

					throw new NotFoundException(message);
		}

		PredixSDKLogger.trace(this, "webApp: " + appId + " loaded!");
	}
	


	@RequestMapping (value = "/showseriouserrorpage", method = RequestMethod.POST)
	@RequestCompleteOnReturn
	public void showSeriousErrorPage(@RequestParam (value = "e", required=false) String errorMessage, @RequestParam (value="route", required=false) String route, @RequestParam (value= "method", required=false) String method) throws BadRequestException, InternalServerErrorException{

		// A route without a method is allowed. A method without a route is rejected with 400.
		if(method != null && route == null)
			throw new BadRequestException("You must provide a route if you provide a method");

		try {
			// The handler already falls back to a native alert, so only an exception from the
			// alert itself reaches this catch and becomes 500.
			windowHandler.showSeriousErrorPage(platform, errorMessage, route, method);
		} catch (Exception alertException) {
			throw new InternalServerErrorException(alertException);
		}
	}


	/**
	 * show and hide window spinner/ ui block
	 * @param showSpinnerString string representation of whether the spinner should be shown.
	 * It is case-insensitive and accepts values of on/off or true/false
	 * @param message an optional message to display while the window is
	 * blocked by the spinner.
	 * @throws BadRequestException if the state value is not one of the accepted values
	 */
	@RequestMapping(value ="/spinner", method = RequestMethod.POST)
	@RequestCompleteOnReturn
	public void spinnerControl(@RequestParam (value="state", required=false) String showSpinnerString, @RequestParam(value="msg", required=false) String message) throws BadRequestException{
		// If no value provided, on is the default
		showSpinnerString = showSpinnerString == null ? "on" : showSpinnerString;
		// A null message becomes an empty string, so the handler always receives a string to
		// decode.
		message = message == null ? "" : message;

		boolean showSpinner;
		// Matching is case-insensitive: on or true shows the spinner, off or false hides it.
		// Anything else, including an empty string, answers 400.
		if("on".equalsIgnoreCase(showSpinnerString) || "true".equalsIgnoreCase(showSpinnerString))
			showSpinner = true;
		else if ("off".equalsIgnoreCase(showSpinnerString) || "false".equalsIgnoreCase(showSpinnerString))
			showSpinner = false;
		else
			throw new BadRequestException("The spinner parameter must have a value of \"on\" or \"off\"");
			
		if (showSpinner) {
			windowHandler.showSpinner(windowView, message);
		} else {
			windowHandler.hideSpinner(windowView, message);
		}
	}
	
	/**
	 * returns a JSONObject with the following key-values:
	 * 	'state' - the WaitState as stated in the platform's WaitStateModel object. this string
	 * 	will be either 'on' for WaitState.Waiting or 'off' otherwise
	 * 	'msg' - the current message associated with the WaitState. may be null or empty.
	 * @param connection the HTTP connection
	 */
	@RequestMapping(value="/spinner", method = RequestMethod.GET)
	@RequestCompleteOnReturn
	public void spinnerStatus(ServiceSession serviceSession) throws InternalServerErrorException{
		if(null == windowView)
			throw new InternalServerErrorException("Window view not set!!!");
		WaitStateModel waitStateModel = windowView.waitState();
		if(null == waitStateModel)
			throw new InternalServerErrorException("WindowView returned an invalid WaitStateModel: "+waitStateModel);
		// The anonymous HashMap subclass reads waitStateModel, which must stay effectively final
		// for this capture to compile.
		JSONObject json = new JSONObject(new HashMap<String, String>(){{
			// set the state key to either 'on' for true or 'off' for false
			put("state", waitStateModel.waitState == WaitState.Waiting ? "on" : "off");
			// set the msg key to the current spinner message (should be null or empty if there
			// is no message to display
			put("msg", waitStateModel.message);
		}});
		serviceSession.response().setBodyAsJson(json);
	}
}
