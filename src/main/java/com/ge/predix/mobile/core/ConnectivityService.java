/*
 * Answers GET requests on the connectivity path. It asks Platform.instance.connectionManager() for
 * the status asynchronously, and the callback writes the reachability names as a JSON array. A
 * JSON failure becomes a 500 response instead.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.enums.ReachabilityStatus;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.ServiceSession;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;

@RequestMapping("/connectivity")
class ConnectivityService
{

	@Inject
	PredixConnectionManager predixConnectionManager;

	@RequestMapping(value = "/*", method = RequestMethod.GET)
	public void getConnectivity(final ServiceSession serviceSession)
	{
		PredixSDKLogger.trace(
				"ConnectivityService: received a new connectivity request and is about to call ConnectionManager().getConnectionStatus()");
		Platform.instance.connectionManager().getConnectionStatus(new ConnectivityCallBack()
		{

			@Override
			public void connectivityStatus(Set<ReachabilityStatus> connectivityStatus)
			{
				try
				{
					// The names come from a HashSet, so their order in the array is not fixed; an
					// empty status set gives "[]".
					JSONArray toReturn = new JSONArray(convertEnumStatusToString(connectivityStatus));
					// The status code is set on the session's response before responseReturn hands
					// it back. The body bytes follow, and completeSession runs last.
					serviceSession.response().setStatusCode(200);
					serviceSession.responseReturn(serviceSession.response());
					serviceSession.dataReturn(toReturn.toString().getBytes());
					serviceSession.completeSession();
				}
				catch(JSONException e)
				{
					// The failure path replies 500, with the exception's localized message as the
					// body.
					e.printStackTrace();
					serviceSession.response().setStatusCode(500);
					serviceSession.responseReturn(serviceSession.response());
					serviceSession.dataReturn(e.getLocalizedMessage().getBytes());
					serviceSession.completeSession();
				}
				// Logged after the session has already been completed.
				PredixSDKLogger.trace("ConnectivityService: predixConnectionManager responded with: " + connectivityStatus);
			}
		});
	}

	/**
	 * Returns a raw Set of each status's toString value.
	 */
	private Set convertEnumStatusToString(Set<ReachabilityStatus> status)
	{
		Set<String> convertedStatus = new HashSet<String>();
		for(ReachabilityStatus each : status)
		{
			convertedStatus.add(each.toString());
		}
		return convertedStatus;
	}

}
