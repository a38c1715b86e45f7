/*
 * Handles POST requests under /openurl. It parses the body's url parameter as a URI and passes it
 * to the platform's custom scheme handler, answering with an HTTP-style exception when either step
 * cannot proceed.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.annotations.RequestCompleteOnReturn;
import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.annotations.RequestParam;
import com.ge.predix.mobile.enums.ParamLocation;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.exceptions.BadRequestException;
import com.ge.predix.mobile.exceptions.InternalServerErrorException;
import com.ge.predix.mobile.exceptions.NotImplementedException;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.platform.CustomSchemeHandler;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

@RequestMapping("/openurl")
public class OpenURLService {
	
	@Inject
    Platform platform;

	@RequestMapping(value = "*", method = RequestMethod.POST)
	@RequestCompleteOnReturn
	public void	openScheme(@RequestParam(value="url", location=ParamLocation.BODY) String schemeURI) 
								throws NotImplementedException,
									   InternalServerErrorException,
									   BadRequestException {
		CustomSchemeHandler handler = platform.getCustomSchemeHandler();
		// A null handler means no scheme can be opened, so this is reported as not implemented
		// before the URL is even parsed.
		if (handler == null) {
			throw new NotImplementedException("The WindowView implementation does not implement a CustomSchemeHandler");
		}
		
		URI uri = getUri(schemeURI);
		
		// A well-formed URI that the handler refuses yields an internal server error with no
		// message, not a bad request.
		if (handler.canHandleURLScheme(uri)) {
			handler.openURLScheme(uri);
		} else {
			throw new InternalServerErrorException();
		}
	}
	
	private URI getUri(String schemeURI) throws BadRequestException {
		URI uri = null;
		try {
			uri = new URI(schemeURI);
		} catch (URISyntaxException e) {
			PredixSDKLogger.error(getClass().getName(), 
						"Could not create URI for scheme: " + schemeURI + 
						" exception: " + e.getLocalizedMessage());
			throw new BadRequestException("Invalid url: " + schemeURI);
		}
		
		return uri;
	}
}
