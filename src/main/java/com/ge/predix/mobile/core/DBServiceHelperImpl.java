/*
 * Looks up the signed-in user, prepares the Couchbase manager, and reads app documents from the
 * shared "~" database. setupManager sends a request through the ServiceRouter and passes the
 * returned username to PredixCouchbaseManager.setupManager. getPMAppDocument runs that setup first
 * when the manager is not ready, and it stores the loaded document in
 * MobileManager.pmAppDocumentCache so later calls answer at once. downloadApp turns an app
 * document's attachments path and start-page entry into a file URL. Every result goes back through
 * a callback, never through a return value.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.PMAPIResponseHandler;
import com.ge.predix.mobile.network.ServiceSession;
import com.ge.predix.mobile.network.URLRequest;
import com.ge.predix.mobile.network.URLResponse;
import com.ge.predix.mobile.platform.PredixConstants;
import com.ge.predix.mobile.serviceFoundation.ServiceRouter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.inject.Inject;

/**
 * Implementation to DBServiceHelper
 */
class DBServiceHelperImpl implements DBServiceHelper {

    @Inject
    ServiceRouter router;

    /**
     * The router is set here so an instance built with plain new already has one; the inject
     * adapter replaces it afterwards.
     */
    DBServiceHelperImpl(){
        // Dagger will instantiate and use field injection for its members
        router = MobileManager.instance().serviceRouter;
    }

    /**
     * The response paths call callback without a null check, so callers must pass one; only the
     * exception path tests it for null.
     */
    @Override
    public void setupManager(final DBTaskCompleteCallback callback) {
        try {
            // Get the user name from the service session
            ServiceSession userRequest = new ServiceSession( new URLRequest(PredixConstants.Services.baseURL() + "/user", "GET"), new URLResponse(), new PMAPIResponseHandler() {  
                public void responseReturn(URLResponse response) { 
                    // no response callback needed
                }  
                
                public void requestComplete(URLResponse response) {
                    // Any status other than 200, including other 2xx codes, is reported as an
                    // ERROR_CONDITION failure with the status in its message.
                    if (response.statusCode() != 200 ) {
                        // Service not available
                        PredixSDKLogger.error("DBServiceHelperImpl: setup Manager: Invalid response from User session service: " + response.statusCode());
                        callback.onComplete(false, DBTaskFailure.ErrorCondition().withErrorMessage("Invalid response from User session service: " + response.statusCode()));
                    }
                    else if ( !response.bodyAsJson().has(PredixMobileConfiguration.userSessionUsernameKey) ) {
                    	// Missing info
                        PredixSDKLogger.error("DBServiceHelperImpl: setup Manager: Invalid response from User session service. Body: " + response.bodyAsJson());
                        callback.onComplete(false, DBTaskFailure.ErrorCondition().withErrorMessage("Invalid response from User session service. Missing information! "));
                    }
                    else {
                        // The username comes from toString of the JSON value. From here the
                        // manager setup owns the callback and reports success or failure itself.
                        String user = response.bodyAsJson().get(PredixMobileConfiguration.userSessionUsernameKey).toString();
                        if(user != null){
                            PredixCouchbaseManager.defaultInstance().setupManager(user, callback);
                        }
                        else {
                            PredixSDKLogger.error("DBServiceHelperImpl: setup Manager: Invalid response from User session service. Null! ");
                            callback.onComplete(false, DBTaskFailure.ErrorCondition().withErrorMessage("Invalid response from User session service. Missing information! "));
                        }
                    }
                }  
              });
            // The outcome reaches callback from requestComplete, not from the return of this call.
            router.processRequest(userRequest);            
        }
        catch(Exception e){
            // An exception while building or routing the request becomes an EXCEPTION_THROWN
            // failure that carries the exception and its message.
            if (callback != null) {
                callback.onComplete(false, DBTaskFailure.ExceptionThrown().withErrorMessage(e.getMessage()).withException(e));
            }
        }
    }

    /**
     * appDocumentID names a document in the "~" database, and startPageKey is looked up in that
     * document's "document" map.
     */
    @Override
    public void downloadApp(String appDocumentID, final String startPageKey, final DBDocumentCallback documentCallback) {
        
        // The tilde database name matches the one getPMAppDocument uses for the app document lookup.
        String databaseName = "~";

        PredixSDKLogger.trace("DBServiceHelperImpl: about to fetch offline webapp attachments.");

        // get the offline web app document 
        DBTaskCompleteMapCallback offlineWebAppDocumentCallback = new DBTaskCompleteMapCallback() {
            @Override
            public void onComplete(Boolean success, Map<String, Object> map, DBTaskFailure taskFailure) {
                if (success ) {
                    // recreate file path for start page
                    PredixSDKLogger.trace("DBServiceHelperImpl: found offline webapp attachments document.");
                    
                    // The casts assume a String under attachments_path and a Map under document.
                    // If the start-page key is missing, StringBuilder appends the text "null" to
                    // the path.
                    String attachmentURL = (String) map.get("attachments_path");
                    Map<String, Object> attachment = (Map<String, Object>) map.get("document");
                    String page = (String) attachment.get(startPageKey);
                    StringBuilder builder = new StringBuilder();
                    // Example: attachments_path "/data/app" and start page "index.html" give the
                    // file path "/data/app/index.html" when File.separator is "/".
                    builder.append(attachmentURL).append(File.separator).append(page);
                    try {
                    	// create a file URL for the start page
                        URL url = new URL("file", "", builder.toString());
                        documentCallback.documentResponse(true, url.toString(), null, null);
                    } catch (MalformedURLException e) {
                        PredixSDKLogger.error("DBServiceHelperImpl: Unable to create a valid url from offline webapp attachment path!" + e.getLocalizedMessage());
                        documentCallback.documentResponse(false, null, null, e.getLocalizedMessage());
                    }
                } else {
                    // A database failure is passed on as its summary string, which is null when
                    // taskFailure is null.
                    PredixSDKLogger.error("DBServiceHelperImpl: Unable to find offline web app document from database: " + DBTaskFailure.toString(taskFailure));
                    documentCallback.documentResponse(false, null, null, DBTaskFailure.toString(taskFailure));
                }
            }
        };

        PredixCouchbaseManager.defaultInstance().getDocumentAttachments(databaseName, appDocumentID, offlineWebAppDocumentCallback);
    }

	/**
	 * Answers from the cache when it is filled; otherwise it makes sure the manager is set up,
	 * then loads the document whose id CoreConfigurationLoader supplies.
	 */
	@Override
	public void getPMAppDocument( final DBTaskCompleteMapCallback documentCallback) {
        if (MobileManager.instance().pmAppDocumentCache != null) {
        	// the document already exists, return it immediately
			documentCallback.onComplete(true, MobileManager.instance().pmAppDocumentCache, null);
        	return;
        }

        // Shared continuation for both branches at the end: it runs after setupManager finishes,
        // or at once when the manager is already set up.
        DBTaskCompleteCallback managerIsSetup = new DBTaskCompleteCallback() {
			@Override
			public void onComplete(Boolean success, DBTaskFailure taskFailure) {
				if( success ){
					final String pmAppDocId = CoreConfigurationLoader.getPMAppDocumentId();
					// use tilde "~" as the user
			        PredixCouchbaseManager.defaultInstance().getDocument("~", pmAppDocId, new DBTaskCompleteMapCallback() {
		            	@Override
						public void onComplete(Boolean success, Map<String, Object> map, DBTaskFailure taskFailure) {
		                    // Only a successful load fills the cache, so a failed load is tried
		                    // again on the next call.
		                    if (success ) {
		                        // success, update cache
								MobileManager.instance().pmAppDocumentCache = map;
		                    } else {
		                        PredixSDKLogger.error("DBServiceHelperImpl: Unable to load PM App Document from database: " + DBTaskFailure.toString( taskFailure ));
		                    }
		                    // The caller is told the outcome either way and receives the map
		                    // exactly as the database returned it.
		                    documentCallback.onComplete(success, map, taskFailure);
						}
		            });
				}
				else {
					// taskFailure.getException() is read here, so a failed setup must deliver a
					// non-null taskFailure; the caller gets a null map.
					PredixSDKLogger.error(DBServiceHelperImpl.this, "Database Manager could not be setup: " + taskFailure, taskFailure.getException());
					documentCallback.onComplete(false, null, taskFailure);
				}
			}
		};
		
		// This check decides whether the user lookup is needed; when it is, the result waits on
		// that service request.
		if( !PredixCouchbaseManager.defaultInstance().isManagerSetup() ){
			setupManager( managerIsSetup );
		}
		else {
			// the Couch Base manager is already setup, immediately invoke setup callback
			managerIsSetup.onComplete(true, null);
		}
	}
}
