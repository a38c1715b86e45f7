package com.ge.predix.mobile.core;

import com.ge.predix.mobile.annotations.PathVariable;
import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.network.ServiceSession;
import com.ge.predix.mobile.network.URLRequest;
import com.ge.predix.mobile.network.URLResponse;
import com.ge.predix.mobile.network.URLResponseCallback;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The CDBService class routes ‘cdb' requests to the database layer
 */
@RequestMapping("cdb")
class CDBService {

	@RequestMapping(value="/{dbName}/*", method={RequestMethod.GET,RequestMethod.PUT,RequestMethod.POST,RequestMethod.DELETE})
    public void performRequest(final ServiceSession serviceSession, @PathVariable String dbName)
    {
		//only support default database at this time
		if(!dbName.equals("~") && !dbName.equals(PredixMobileConfiguration.defaultDatabaseName))
		{
			//Respond:  GET - 404-Not Found, otherwise - 501-Not Supported

			if(serviceSession.request().method() == RequestMethod.GET)
			{
				// Only GET is answered as missing; any other method against an unknown name would
				// mean creating a database, which is refused with 501.
				serviceSession.respondWithStatusCodeAndBody(404, "Database not found");
				return;
			}
			else
			{
				serviceSession.respondWithStatusCodeAndBody(501, "Create new database not supported!");
				return;
			}
		}

    	//ensure DB manager is set up
    	final DBManager manager = PredixCouchbaseManager.defaultInstance();
        // When the manager is not yet set up, routing waits for setup to finish, so the response
        // is sent asynchronously from the callback.
        if(!manager.isManagerSetup())
        {
        	//Set up database manager
			getServiceHelper().setupManager(new DBTaskCompleteCallback() {
				// Runs once setup ends; the session gets exactly one response, either the routed
				// result or a 500 with the failure text.
				@Override
				public void onComplete(Boolean success, DBTaskFailure taskFailure)
				{
					//manager should be set up
					if(success)
					{
						callRouterWithRequest(serviceSession);
					}
					else
					{
						serviceSession.respondWithStatusCodeAndBody(500, DBTaskFailure.toString(taskFailure));
					}
				}
			});
        }
        else
        {
        	//manager set up call router as normal
        	callRouterWithRequest(serviceSession);
        }
    }

	/**
	 * method which calls the internal database REST router with the request
	 *
	 * @param serviceSession
	 * 		the session whose request is forwarded and which receives the response
	 */
	private void callRouterWithRequest(final ServiceSession serviceSession)
	{
		final URLRequest request = serviceSession.request();
		URL requestUrl = request.url();

		URL routerURL = null;

		try
		{
			// A MalformedURLException leaves routerURL null, so the null check below turns it into
			// a 400 instead of letting it propagate.
			routerURL = convertRequestUrlForDatabaseRouter(requestUrl);
		}
		catch (MalformedURLException e)
		{
		}

		if(routerURL == null)
		{
			serviceSession.respondWithStatusCodeAndBody(400, "Request URL incorrect for database REST request");
			return;
		}

		// The forwarded request keeps the original method, headers and raw body; only the URL is
		// rewritten.
		URLRequest routerRequest = new URLRequest(routerURL, request.method(), request.getHeaders(), request.rawBody());

		final DBManager manager = PredixCouchbaseManager.defaultInstance();

		//call the URL and return the results
		manager.callRouter(routerRequest, new URLResponseCallback()
		{
			// The router response is handed back as is, then the session is completed; completing
			// first would drop the response.
			public void onResponseReady(URLResponse response)
			{
				serviceSession.responseReturn(response);
				serviceSession.completeSession();
			}
		});
	}


	/**
	 * removes the leading 'cdb' service path
	 *
	 * @param urlString
	 * 		the path of the request URL
	 *
	 * @return the path without the service id
	 */
	private String removeServiceIdFromPath(String urlString)
	{
		String returnString = urlString;

		// remove cdb - only do this once
		if (urlString.startsWith("/cdb"))
		{
			// Only the first "/cdb" is removed, so a later "/cdb" segment inside the path is kept.
			returnString = urlString.replaceFirst("/cdb", "");
		}

		return returnString;
	}

	private String replaceDatabaseTokenWithName(String urlString)
	{
		String returnString = urlString;

		// remove ~ - replace if found
		if (urlString.startsWith("/~"))
		{
			// Runs only for a path starting with "/~", and replaceFirst then swaps that first "~",
			// e.g. "/~/doc1" becomes "/<default name>/doc1".
			returnString = urlString.replaceFirst("~", PredixMobileConfiguration.defaultDatabaseName);
		}

		return returnString;
	}



	/**
	 * method which converts the request URL into the database URL
	 * removes the 'cdb' service path
	 * removes the '~' database name and replaces it with the actual name
	 *
	 * @param url
	 * 		the request URL
	 *
	 * @return the URL for the database router
	 * @throws MalformedURLException
	 */
	URL convertRequestUrlForDatabaseRouter(URL url) throws MalformedURLException
	{
		String urlFile = url.getFile();

		// Order matters: the service id must go first so the path starts with "/~" for the token
		// check.
		urlFile = removeServiceIdFromPath(urlFile);
		urlFile = replaceDatabaseTokenWithName(urlFile);

		// getFile keeps the query string, so it survives the rewrite; any fragment is dropped.
		return new URL(url.getProtocol(), url.getHost(), url.getPort(), urlFile);
	}


	DBServiceHelper getServiceHelper()
	{
		// A new helper is built on each call; no instance is shared between requests.
		return new DBServiceHelperImpl();
	}
}
