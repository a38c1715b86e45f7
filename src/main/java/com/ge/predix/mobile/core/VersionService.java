/*
 * Serves a flat JSON object of version and environment details at GET /version. getVersionInfo
 * collects the SDK version, build version, server host, database version, locale and operating
 * system. It then merges in the maps from providers registered through the static
 * addVersionServiceAddendumProvider, in registration order. Because the provider list is static, a
 * registration applies to every VersionService instance.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.annotations.RequestCompleteOnReturn;
import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.ServiceSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

@RequestMapping("/version")
public class VersionService {
	
	/**
	 * Created on the first registration and null until then, which getVersionInfo checks for.
	 */
	static private List<VersionServiceAddendumProvider> addendumProviders = null;
	
	static public void addVersionServiceAddendumProvider(VersionServiceAddendumProvider provider) {
		if (addendumProviders == null) {
			addendumProviders = new ArrayList<VersionServiceAddendumProvider>();
		}
		addendumProviders.add(provider);
	}
	
	public Map<String, String> getVersionInfo() {
		HashMap<String, String> versionInfo = new HashMap<String, String>();
		
		// The SDK version.
		versionInfo.put("predix_mobile_sdk_version", Version.Version);
		
		/**
		 * The SDK build number.
		 */
		versionInfo.put("predix_mobile_sdk_build_version", Version.BuildVersion);
		
		/**
		 * The Server Endpoint
		 */
		String serverEndpoint = PredixMobileConfiguration.getServerEndpoint();
		// Only the scheme prefix is removed, so any port or path after the host is kept in
		// server_hostname.
		serverEndpoint = serverEndpoint.replace("https://", "");
		serverEndpoint = serverEndpoint.replace("http://", "");
		versionInfo.put("server_hostname", serverEndpoint);
		
		/**
		 * The database version
		 */
		versionInfo.put("database_version", PredixCouchbaseManager.VERSION);
		
		/**
		 * The User's language
		 */
		versionInfo.put("locale", Locale.getDefault().toString());
		
		/**
		 * The Device's Operating System and version.
		 */
		versionInfo.put("device_OS", System.getProperty("os.name"));
		versionInfo.put("device_OS_version", System.getProperty("os.version"));
		
		// Now get all of the VersionServiceAddendum's from any clients using
		// this feature.
		if (addendumProviders != null) {
			for (int ndx = 0; ndx < addendumProviders.size(); ndx++) {
				try {
					// Providers run after the built-in keys, so a provider returning an existing
					// key such as locale replaces that value, and a later provider overrides an
					// earlier one.
					Map<String, String> addendum = addendumProviders.get(
							ndx).getVersionServiceAddendum();
					if (addendum != null) {
						versionInfo.putAll(addendum);
					}
				} catch (Exception e) {
					// A provider that throws is logged and skipped, so the remaining providers and
					// the response still go ahead.
					PredixSDKLogger
							.error(getClass().getName(),
									"Retrieving version info addendum failed with Exception: "
											+ e.getLocalizedMessage());
				}
			}
		}

		return versionInfo;
	}
	
	@RequestMapping(value = "/", method = RequestMethod.GET)
	@RequestCompleteOnReturn
	public void get(ServiceSession serviceSession) {
		Map<String, String> versionInfo = getVersionInfo();
		// This handler neither sets a status nor completes the session itself; it only writes the
		// JSON bytes.
		JSONObject jsonReturn = new JSONObject(versionInfo);
		serviceSession.dataReturn(jsonReturn.toString().getBytes());
	}	

}
