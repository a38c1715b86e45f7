/*
 * Drives SDK sign-in. It checks reachability, then either shows a web login page when online or,
 * with no connection, rebuilds the last cached user session and shows a downloaded offline page
 * that checks a locally stored password. Every login, setup or update flow opens a UI through
 * authHandler and records one completion callback. That callback runs on a background thread when
 * the UI is dismissed by a detected grant redirect, an error or a cancel. Offline pages receive a
 * random token and an expected command kept in shared fields, and the credential methods act only
 * when both match. After an online login the user session is fetched by POST and cached to a JSON
 * file that offline login reads later; logout posts to the server when authenticated and clears
 * session cookies on every path.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.core.AuthenticationTaskComplete.CompletionResult;
import com.ge.predix.mobile.core.notifications.AuthenticatedNotification;
import com.ge.predix.mobile.enums.ReachabilityStatus;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.platform.NotificationSender;
import com.ge.predix.mobile.platform.PredixConstants;
import com.ge.predix.mobile.util.PWDEncryption;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Internal class that handles SDK authentication, both online and offline.
 *
 */
class AuthenticationManager implements Authentication {
    
    /**
     * JSON file in the app's files directory holding the last user session. cacheUserInfo writes
     * it after an online login and getCachedUserInfo reads it back for offline login.
     */
    private static final String LAST_AUTH_USER_CACHE = "lastAuthUserCache.json";
    /**
     * File in the app's files directory where PWDEncryption keeps offline passwords by user name;
     * getPasswordManager and hasStoredPassword both open it.
     */
    private static final String OFFLINE_AUTHENTICATION_FILE = "offline.properties"; 
	
    /**
     * Commands an offline page must echo back; tokenAndCommandAreValid compares them with
     * offlineAuthenticationExpectedCommand. The page key "main" maps to OfflineAuthenticate, while
     * setup and update use their page key directly.
     */
    final class AuthCommand {
    	static final String OfflineAuthenticate = "authenticate";
    	static final String OfflineSetup = "setup";
        static final String OfflineUpdate = "update";
    }
    
    /**
     * Result of an asynchronous step that only succeeds or fails, as reported by getUserInfo.
     */
    interface BooleanTaskComplete {
    	void onComplete(Boolean success);
    }
    
    /**
     * Runs once when the authentication UI is dismissed; it waits in postAuthenticationCallback
     * until then.
     */
    interface AuthenticationCompleteCallback {
        void onComplete();
    }
    
    /**
     * Query keys for the offline page URL; showOfflineAuthenticationPage appends the token under t
     * and the user name under u.
     */
    static final String OfflineAuthTokenQueryKey = "t";
    static final String OfflineAuthUserQueryKey = "u";
    static final String OfflineAuthPassQueryKey = "p";
    static final String OfflineAuthOriginalPassQueryKey = "o";
    
    // State elements
    private Boolean isAuthenticationUIShowing = false;
    /**
     * Random token issued when an offline page is opened; credential calls must present it.
     * resetStateElements clears it once the page's flow completes.
     */
    private String offlineAuthenticationToken;
    /**
     * Command the open offline page may perform: authenticate for login, otherwise the setup or
     * update page key.
     */
    private String offlineAuthenticationExpectedCommand;
    /**
     * Callbacks from cancelAuthentication that wait for the UI to close; completeDeletes answers
     * them and empties the list.
     */
    private List<AuthenticationTaskComplete> deletionRequests = new ArrayList<AuthenticationTaskComplete>();
    /**
     * Single slot: each showAuthenticationUI overwrites it, and callPostAuthenticationCallback
     * clears it before running it, so it fires at most once per dismissal.
     */
    private AuthenticationCompleteCallback postAuthenticationCallback;
    /**
     * Set only by a successful validateOfflineCredentials and cleared by logout when the status
     * reports OfflineAuthenticated.
     */
    private Boolean isOfflineAuthenticated = false; 
    
    // Core objects
    @Inject AuthHandler authHandler;
    /**
     * Both fields start from the shared Platform instance at construction; injection can replace
     * them afterwards.
     */
    @Inject Platform platform = Platform.instance;
    @Inject NotificationSender notificationSender = Platform.instance.getNotificationSender();

    @Override
    public void setAuthHandler(AuthHandler handler){
        authHandler = handler;
    }
    
    @Override
    public Boolean isAuthenticatedOffline() {
        return isOfflineAuthenticated;
    }

    @Override
    public void authenticate(final AuthenticationTaskComplete callback) {
        // Only one authentication UI may show at a time; a second request fails at once with
        // InvalidState rather than waiting.
        if (isAuthenticationUIShowing) {
        	PredixSDKLogger.trace(getClass().getName(), "Authentication is already in progress");
            callback.onComplete(CompletionResult.InvalidState, "Authentication is already in progress");
        } else {
            PredixConnectionManager predixConnectionManager = platform.connectionManager();
            // Status arrives through a callback and the branch order matters. An Authenticated
            // status succeeds without any UI, Online goes to the web login, and any other status,
            // including an empty set, falls through to offline login from the cached session.
            predixConnectionManager.getConnectionStatus(new ConnectivityCallBack(){
                @Override
                public void connectivityStatus(Set<ReachabilityStatus> connectivityStatus) {
                    PredixSDKLogger.trace(this, "Authenticating: Connectivity Status: " + connectivityStatus.toString());
                    if (connectivityStatus.contains(ReachabilityStatus.Authenticated)) {
                        String msg = "Request to authenticate when already authenticated.";
                        PredixSDKLogger.trace("UserAuthService: " +msg);
                        callback.onComplete(CompletionResult.Success, msg);
                    } else if (connectivityStatus.contains(ReachabilityStatus.Online)) {
                    	PredixSDKLogger.trace(getClass().getName(), "Authenticating online");
                        loginOnline(callback);
                    } else {
                    	PredixSDKLogger.trace(getClass().getName(), "Authenticating offline");
                        loginOffline(callback);
                    }
                }
            });
        }
    }
    
    @Override
    public void setupOfflineAuthentication(AuthenticationTaskComplete callback) {
    	// If a session exists and its user already has a stored password, setup is refused early.
    	// With no session, or no stored password, the request continues and
    	// showOfflineAuthenticationPage repeats the password check.
    	UserSession session = UserSessionManager.sharedInstance().getUserSession();
    	if (session != null) {
    		String userName = session.getUserName();
    		if (hasStoredPassword(userName)) {
    			callback.onComplete(CompletionResult.SetupRequestedNotNeeded, "Offline authentication already configured.");
    		} else {
    			setupOrUpdateOfflineAuthentication(AuthCommand.OfflineSetup, callback);
    		}
    	} else {
    	    setupOrUpdateOfflineAuthentication(AuthCommand.OfflineSetup, callback);
        }
    }
    
    @Override
    public void updateOfflineAuthentication(AuthenticationTaskComplete callback){
    	// No pre-check here; the update page opens only when a password is already stored for the
    	// user.
    	setupOrUpdateOfflineAuthentication(AuthCommand.OfflineUpdate, callback);
    }
    
    PWDEncryption getPasswordManager(){
        // Each call creates a new PWDEncryption over the same file, so every credential call works
        // from the file's current contents.
        return new PWDEncryption(new File(platform.context().getFilesDir(), OFFLINE_AUTHENTICATION_FILE));
    }
    
    @Override
    public void validateOfflineCredentials(String credentials, String token, String command, AuthenticationTaskComplete callback){
        // Token and command must match what the open offline page was issued; otherwise nothing is
        // checked or stored.
        if(tokenAndCommandAreValid(token, command)) {
			String userName = UserSessionManager.sharedInstance().getUserSession().getUserName();
			PWDEncryption pwd = getPasswordManager(); 
		    if(pwd.validatePassword(userName, credentials)){
		        // Set before dismissing, because dismissal starts the post-authentication callback
		        // on another thread.
		        isOfflineAuthenticated = true;
                dismissAuthenticationUI();
                callback.onComplete(CompletionResult.Success, "User Authenticated offline");
            } else {
                callback.onComplete(CompletionResult.OfflineAuthenticationFailure, "User Authentication failed");
            }
        }else {
        	callback.onComplete(CompletionResult.TokenOrCommandMismatch, "Mismatch offline security state");
        }
    }

    @Override
    public void setupOfflineCredentials(String credentials, String token, String command, AuthenticationTaskComplete callback){
        if(tokenAndCommandAreValid(token, command)) {
			String userName = UserSessionManager.sharedInstance().getUserSession().getUserName();
			PWDEncryption pwd = getPasswordManager(); 
		    // storePassword's boolean decides the result. On false the UI stays open and the
		    // caller gets InvalidState.
		    if(pwd.storePassword(userName, credentials)){
		        dismissAuthenticationUI();
		        callback.onComplete(CompletionResult.Success, "Offline authentication configured" );
    		} else {
    			callback.onComplete(CompletionResult.InvalidState, "Offline authentication configuration failed");
    		}
    	} else {
    		callback.onComplete(CompletionResult.TokenOrCommandMismatch, "Mismatch offline security state");
    	}
    }

    @Override
    public void updateOfflineCredentials(String oldCredentials, String newCredentials, String token, String command, AuthenticationTaskComplete callback){
        if(tokenAndCommandAreValid(token, command)) {
            String userName = UserSessionManager.sharedInstance().getUserSession().getUserName();
            PWDEncryption pwd = getPasswordManager(); 
            // Argument order is user, new password, then old password. A false result leaves the
            // UI open and reports OfflineAuthenticationFailure.
            if(pwd.updatePassword(userName, newCredentials, oldCredentials)){
                dismissAuthenticationUI();
                callback.onComplete(CompletionResult.Success, "Offline authentication configured update success");
            } else {
                callback.onComplete(CompletionResult.OfflineAuthenticationFailure, "Offline authentication configuration update failed");
            }
        } else {
            callback.onComplete(CompletionResult.TokenOrCommandMismatch, "Mismatch offline security state");
        }
    }
    
    @Override
    public void cancelAuthentication(AuthenticationTaskComplete callback){
    	// While a UI is showing, the cancel is answered only later. Dismissal runs the
    	// post-authentication callback, whose flow calls completeDeletes and answers this callback
    	// with Success. With nothing showing it succeeds at once.
    	if (isAuthenticationUIShowing) {
            deletionRequests.add(callback);
            dismissAuthenticationUI();
        } else {
            callback.onComplete(CompletionResult.Success, "");
        }
    }
    
    @Override
    public void isAuthenticationInProcess(AuthenticationTaskComplete callback) {
        // Answers from the UI flag alone, synchronously on the caller's thread.
        if (isAuthenticationUIShowing) {
            callback.onComplete(CompletionResult.AuthenticationInProgress, "");
        } else {
            callback.onComplete(CompletionResult.AuthenticationNotInProgress, "");
        }
    }
    
    @Override
    public void logout(final AuthenticationTaskComplete callback){
    	final PredixConnectionManager predixConnectionManager = platform.connectionManager();
        // Status is read asynchronously. Offline sign-in is cleared first, then an online session
        // is ended on the server if one exists.
        predixConnectionManager.getConnectionStatus(new ConnectivityCallBack(){
         
            @Override
            public void connectivityStatus(Set<ReachabilityStatus> connectivityStatus) {
                String endpoint = PredixMobileConfiguration.getServerEndpoint();
                // Only the local flag changes here; no server call is made for an offline session.
                if (connectivityStatus.contains(ReachabilityStatus.OfflineAuthenticated)) {
                    AuthenticationManager.this.isOfflineAuthenticated = false;
                }
                if (connectivityStatus.contains(ReachabilityStatus.Authenticated)){
                    
                    final String logoutURLPath = PredixMobileConfiguration.logoutURLPath;
                    // Plain concatenation, so the endpoint and the path must together supply the
                    // separator between them.
                    final String logoutURL = endpoint+logoutURLPath;
                    
                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    
                    // A fresh client for each call, so the timeouts set below apply to this
                    // request only.
                    OkHttpClient client = AuthenticationManager.this.getOkHttpClient();
                    
                    client.setConnectTimeout(PredixConstants.PM_BE.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
                    client.setReadTimeout(PredixConstants.PM_BE.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
                    // Sent as a POST with an empty JSON body and a no-cache header.
                    Request request = new Request.Builder()
                                        .url(logoutURL)
                                        .post(RequestBody.create(JSON, ""))
                                        .addHeader("Cache-Control", "no-cache")
                                        .build();

                    Call call = client.newCall(request);
                    // enqueue runs the request on OkHttp's worker thread, so both callbacks below
                    // fire there, not on the caller's thread.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            
                            // Cookies are cleared even when the server can't be reached, so the
                            // local session ends either way, while the caller still gets
                            // LogoutFailure.
                            AuthenticationManager.this.clearCookies();

                            String msg = "Error received logging out";
                            PredixSDKLogger.error(AuthenticationManager.this, msg, e);
                                    
                            callback.onComplete(CompletionResult.LogoutFailure, msg);
                        }
                        
                        @Override
                        public void onResponse(Response response) throws IOException {
                            // OkHttp calls onResponse for any HTTP reply, including error
                            // statuses, so any reply that reaches here is reported as Success.
                            // Only this path also clears the connection manager's cache.
                            AuthenticationManager.this.clearCookies();
                            PredixSDKLogger.debug(AuthenticationManager.this, "Logout successful response.toString(): "+response.toString());
                            PredixSDKLogger.debug(AuthenticationManager.this, "Clearing the cache");
                            predixConnectionManager.clearCache();
                            // Closing the body releases the connection; response.toString below
                            // reads only the status and URL, not the body.
                            response.body().close();
                            callback.onComplete(CompletionResult.Success, "Logout successful response.toString(): "+response.toString());
                        }
                    });
                    
                } else {
                    // Not authenticated online: only cookies are cleared and the result is
                    // Success.
                    AuthenticationManager.this.clearCookies();
                    callback.onComplete(CompletionResult.Success, "Logged out; no online session");
                }
            }
        });
    }
    
    /**
     * Order matters. The flag is cleared first so the follow-up callback and any new authenticate
     * call see no UI showing. The pending completion callback then starts on a background thread.
     */
    void dismissAuthenticationUI() {
        isAuthenticationUIShowing = false;
        authHandler.hideAuthenticationUI();
        callPostAuthenticationCallback();
    }
    
    /**
     * Reads the whole cache file into one string; cacheUserInfo writes it as a single line.
     * Returns null on a missing file, a read error or invalid JSON, and loginOffline treats null
     * as no cached user.
     */
    JSONObject getCachedUserInfo() {
        File filePath = platform.context().getFilesDir();
        File userInfoCache = new File(filePath, LAST_AUTH_USER_CACHE);
        
        BufferedReader reader = null;
        try {
            StringBuilder jsonData = new StringBuilder();
            reader = new BufferedReader(new FileReader(userInfoCache));
            String line;
            while((line = reader.readLine()) != null) {
                jsonData.append(line);
            }
            reader.close();
            return new JSONObject(jsonData.toString());
        } catch (JSONException e) {
            PredixSDKLogger.error(this, "Invalid JSON, unable to read user cache.", e);
        } catch (FileNotFoundException e) {
            PredixSDKLogger.error(this, "User cache file not found, unable to read user cache.", e);
        } catch (IOException e) {
            PredixSDKLogger.error(this, "Unable to read user cache.", e);
        } finally {
            // Closes again when an exception skipped the close above; a second close of a
            // BufferedReader has no effect.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    PredixSDKLogger.error(this, "Error closing user cache file.", e);
                }
            }
        }
        return null;
    }
    
    /**
     * Returns a new helper on each call.
     */
    DBServiceHelper getDBServiceHelper(){
        return new DBServiceHelperImpl();
    }
    
    /**
     * Returns a new client on each call, so timeout changes made on one request never carry over
     * to another.
     */
    OkHttpClient getOkHttpClient() {
        return new OkHttpClient();
    }
    
    /**
     * Fetches the signed-in user's session by POSTing to the endpoint plus userSessionURLPath.
     * Missing configuration reports false at once on the caller's thread. Otherwise the callback
     * fires later on OkHttp's thread, from onFailure or from processUserSessionResponse.
     */
    void getUserInfo(final BooleanTaskComplete callback) {
        String endpoint = PredixMobileConfiguration.getServerEndpoint();
        
        String userSessionPath = PredixMobileConfiguration.userSessionURLPath;
        if(endpoint != null && !endpoint.isEmpty() && userSessionPath != null && !userSessionPath.isEmpty()) {
            String userSessionURL = endpoint+userSessionPath;
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = getOkHttpClient();
            
            client.setConnectTimeout(PredixConstants.PM_BE.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
            client.setReadTimeout(PredixConstants.PM_BE.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
            Request request = new Request.Builder()
                                .url(userSessionURL)
                                .post(RequestBody.create(JSON, ""))
                                .addHeader("Cache-Control", "no-cache")
                                .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    String msg = "Error received retrieving user session";
                    PredixSDKLogger.error(AuthenticationManager.this, msg, e);
                    
                    callback.onComplete(false);
                }
                
                @Override
                public void onResponse(Response response) throws IOException {
                    AuthenticationManager.this.processUserSessionResponse(response, callback);
                }
            });
        } else {
            String msg = "Server endpoint or UserSession url not configured.";
            PredixSDKLogger.error(this, msg); 
            
            callback.onComplete(false);
        }
    }
    
    /**
     * Rebuilds the session from the cached JSON and points the default database at the cached
     * name, then opens the main offline page. On completion, OfflineAuthenticated status gives
     * Success plus an AUTHENTICATED_OFFLINE notification. Any other status gives
     * AuthenticationEndedUnauthenticated, and queued cancels are answered last.
     */
    void loginOffline(final AuthenticationTaskComplete callback) {
    	//read cached user data
        JSONObject userSessionData = getCachedUserInfo();
        if(userSessionData != null){
            updateDefaultDatabaseFromUserData(userSessionData);
            UserSession userSession = new UserSession(userSessionData);
            UserSessionManager.sharedInstance().setUserSession(userSession);
            String userName = UserSessionManager.sharedInstance().getUserSession().getUserName();
            
            // The login callback doubles as failureCallback, so errors raised before the page
            // opens go straight to the caller.
            showOfflineAuthenticationPage("main", userName, callback, new AuthenticationCompleteCallback(){
                @Override
                public void onComplete() {
                    // Token and command are dropped before reporting, so later credential calls
                    // from the closed page are refused as TokenOrCommandMismatch.
                    AuthenticationManager.this.resetStateElements();
                    
                    PredixConnectionManager predixConnectionManager = AuthenticationManager.this.platform.connectionManager();
                    predixConnectionManager.getConnectionStatus(new ConnectivityCallBack(){
                        @Override
                        public void connectivityStatus(Set<ReachabilityStatus> connectivityStatus) {
                            if(connectivityStatus.contains(ReachabilityStatus.OfflineAuthenticated)){
                                String msg = "Offline authentication completed successfully";
                                PredixSDKLogger.info(AuthenticationManager.this, "Offline authentication completed successfully");
                                callback.onComplete(CompletionResult.Success, msg);
                                AuthenticationManager.this.notificationSender.postNotification(new AuthenticatedNotification(AuthStatus.AUTHENTICATED_OFFLINE));

                            } else {
                                String msg = "Not authenticated after showing offline authentication completed";
                                PredixSDKLogger.debug(AuthenticationManager.this, msg);
                                callback.onComplete(CompletionResult.AuthenticationEndedUnauthenticated, msg);
                            }
                            AuthenticationManager.this.completeDeletes();
                        }
                    });
                }
            }); 
        } else {
            String msg = "Unable to authenticate offline: User data not stored.";
            PredixSDKLogger.debug(this, msg);
            callback.onComplete(CompletionResult.NoCachedUser, msg);
        }
    }
    
    /**
     * The login URL is the endpoint plus loginURLPath. Both must be non-empty, or
     * ConfigurationError is reported without showing any UI.
     */
    void loginOnline(final AuthenticationTaskComplete callback) {
        String endpoint = PredixMobileConfiguration.getServerEndpoint();
        String loginPath = PredixMobileConfiguration.loginURLPath;
        if(endpoint != null && !endpoint.isEmpty() && loginPath != null && !loginPath.isEmpty()) {
            String loginURL = endpoint+loginPath;
            
            // Show authentication dialog
            showAuthenticationUI(loginURL, new AuthenticationCompleteCallback() {
                @Override
                public void onComplete() {
                    // Runs on a background thread after the UI closes for any reason, whether
                    // grant, error or cancel, so the workflow rechecks status rather than assuming
                    // success.
                    performAuthenticationCompleteWorkflow(callback);
                }
            });
        } else {
            String msg = "Server endpoint or login URL not configured";
            PredixSDKLogger.error(getClass().getName(), msg); 
            callback.onComplete(CompletionResult.ConfigurationError, msg);
        }
    }
    
    /**
     * Success needs both an Authenticated status and a user session fetched by getUserInfo; only
     * then is AUTHENTICATED_ONLINE posted.
     */
    void performAuthenticationCompleteWorkflow(final AuthenticationTaskComplete callback) {
        PredixConnectionManager predixConnectionManager = platform.connectionManager();
        predixConnectionManager.getConnectionStatus(new ConnectivityCallBack(){
            @Override
            public void connectivityStatus(Set<ReachabilityStatus> connectivityStatus) {
                if (connectivityStatus.contains(ReachabilityStatus.Authenticated)) {
                    PredixSDKLogger.info(AuthenticationManager.this, "Online authentication completed successfully");
                    AuthenticationManager.this.getUserInfo(new BooleanTaskComplete() {
                        @Override
                        public void onComplete(Boolean success) {
                            if (success){
                                callback.onComplete(CompletionResult.Success, "Authentication successful");
                                AuthenticationManager.this.notificationSender.postNotification(new AuthenticatedNotification(AuthStatus.AUTHENTICATED_ONLINE));
                            } else {
                                String msg = "Unable to get user data after showing online authentication completed";
                                PredixSDKLogger.debug(AuthenticationManager.this, msg);
                                callback.onComplete(CompletionResult.AuthenticationEndedUnauthenticated, msg);
                            }
                        }
                    });
                } else {
                    String msg = "Not authenticated after authentication completed.";
                    PredixSDKLogger.debug(getClass().getName(), msg);
                    callback.onComplete(CompletionResult.AuthenticationEndedUnauthenticated, msg);
                }
                // Runs right after the user session request is queued, so queued cancel callbacks
                // may be answered before the login callback.
                AuthenticationManager.this.completeDeletes();
            }
        });
    }
    
    /**
     * Called by every offline page completion so the issued token and command can't be reused.
     */
    void resetStateElements() {
        offlineAuthenticationToken = null;
        offlineAuthenticationExpectedCommand = null;
    }
    
    /**
     * Opens the offline web app for pageKey: main for login, or setup or update. It needs a user
     * name, the PM app document, an offline app name in that document and a password state that
     * suits the page. Each missing piece reports to failureCallback: main maps to
     * OfflineUnavailable or NoCachedUser, the other pages to InvalidState. On success it issues a
     * token, downloads the app and shows it, and successCallback runs on dismissal.
     */
    void showOfflineAuthenticationPage(final String pageKey, 
                                               final String userName,
                                               final AuthenticationTaskComplete failureCallback, 
                                               final AuthenticationCompleteCallback successCallback) {
        
        final DBServiceHelper dbServiceHelper = getDBServiceHelper();
        final Boolean isAuthentication = pageKey.equals("main");
        
        if(userName != null && !userName.isEmpty()) {
            
            //Request PM App Document            
            dbServiceHelper.getPMAppDocument(new DBTaskCompleteMapCallback() {
                @Override
                public void onComplete(Boolean success,
                        Map<String, Object> pmAppDocument, DBTaskFailure taskFailure) {
                    
                    if (success && pmAppDocument != null) {
                        // The offline app name serves as the default app id; the dependencies map
                        // can override it with its id entry.
                        String offlinePackageName = (String) pmAppDocument.get(PredixMobileConfiguration.pmAppDocumentOfflineAppNameKey);
                        if (offlinePackageName != null) {
                            String offlineAppId = offlinePackageName;
                            @SuppressWarnings("unchecked")
                            Map<String, Object> dependencies = (Map<String, Object>) pmAppDocument.get(PredixMobileConfiguration.pmAppDocumentDependenciesKey);
                            if(dependencies != null){
                                @SuppressWarnings("unchecked")
                                Map<String, String> offlineAppDetails = (Map<String, String>) dependencies.get(offlinePackageName);
                                if (offlineAppDetails != null) {
                                    // Replaces the default with the id entry; if the details map
                                    // has no id entry, the id becomes null.
                                    offlineAppId= offlineAppDetails.get("id");
                                } else {
                                    PredixSDKLogger.error(this, "Offline app id was not configured correctly in PM app document");
                                }
                            } else{
                                PredixSDKLogger.error(this, "Offline app id was not configured correctly in PM app document");
                            }
                            
                            Boolean hasPassword = hasStoredPassword(userName);
                            // Examples: main with a stored password opens the page, and main
                            // without one reports not configured. Setup with one gives
                            // SetupRequestedNotNeeded, and update without one gives InvalidState
                            // with the update message.
                            if (showOfflineAuthenticationPage_CheckRequiresPassword(pageKey, hasPassword)) {
                                // Download the offline authentication app
                                dbServiceHelper.downloadApp(offlineAppId,  pageKey, new DBDocumentCallback(){

                                    @Override
                                    public void documentResponse(boolean success,
                                            String webAppUrl, JSONObject document,
                                            String errorMessage) {
                                        
                                        if (success && webAppUrl != null) {

                                            // Generate token
                                            offlineAuthenticationToken = UUID.randomUUID().toString();
                                            if(isAuthentication){
                                                offlineAuthenticationExpectedCommand = AuthCommand.OfflineAuthenticate;
                                            } else {
                                                offlineAuthenticationExpectedCommand = pageKey;
                                            }

                                            // Launch the offline authentication web app 
                                            String offlineRequestUrl = String.format("%s?%s=%s&%s=%s", webAppUrl, 
                                                    OfflineAuthTokenQueryKey, offlineAuthenticationToken,
                                                    OfflineAuthUserQueryKey, userName);
                                            showAuthenticationUI(offlineRequestUrl, successCallback);

                                        } else {
                                            String msg = "Unable to authenticate offline: Offline authentication app could not be retrieved.";
                                            PredixSDKLogger.debug(AuthenticationManager.this, msg);                    
                                            failureCallback.onComplete(
                                                    isAuthentication ? CompletionResult.OfflineUnavailable : CompletionResult.InvalidState,
                                                            msg); 
                                        }
                                        
                                    }
                                });

                            } else {
                                CompletionResult result = isAuthentication ? CompletionResult.OfflineUnavailable : CompletionResult.InvalidState;
                                String msg = "Unable to authenticate offline: Offline authentication not configured.";
                                // Setup reaches this branch only when a password already exists,
                                // hence its distinct SetupRequestedNotNeeded result.
                                if (pageKey.equals(AuthCommand.OfflineSetup)){
                                    msg = "Unable to update offline authentication: Offline authentication already configured.";
                                    result = CompletionResult.SetupRequestedNotNeeded;
                                } else if (pageKey.equals(AuthCommand.OfflineUpdate)){
                                    msg = "Unable to update offline authentication: Offline authentication not configured.";
                                }
                                PredixSDKLogger.debug(AuthenticationManager.this, msg);                    
                                failureCallback.onComplete(result, msg); 
                            }  
                            
                        } else {
                            String msg = "Unable to authenticate offline: Offline authentication not supported.";
                            PredixSDKLogger.debug(AuthenticationManager.this, msg);                    
                            failureCallback.onComplete(
                                    isAuthentication ? CompletionResult.OfflineUnavailable : CompletionResult.InvalidState,
                                            msg); 
                            
                        } 
                    } else {
                        String msg = "Unable to authenticate offline: no boot document found.";
                        PredixSDKLogger.debug(AuthenticationManager.this, msg);               
                        failureCallback.onComplete(
                                isAuthentication ? CompletionResult.OfflineUnavailable : CompletionResult.InvalidState,
                                msg);
                    }
                }
            });

        } else {
            String msg = "Unable to authenticate offline: User data not found.";
            // Non-login pages name their command in the message, for example "Unable to setup
            // offline authentication".
            if(!isAuthentication){
                msg = "Unable to "+pageKey+" offline authentication: User data not found.";
            }
            PredixSDKLogger.debug(this, msg);        	
            failureCallback.onComplete(
                    isAuthentication ? CompletionResult.NoCachedUser : CompletionResult.InvalidState,
                            msg);
        }
    }
    
    /**
     * True when the password state fits the page: main and update need a stored password, and
     * setup needs none. Any other page key gives false.
     */
    Boolean showOfflineAuthenticationPage_CheckRequiresPassword(String pageKey, 
                                                                Boolean hasPassword) {
    	return (hasPassword && (pageKey.equals("main") || pageKey.equals(AuthCommand.OfflineUpdate))) ||
    			(!hasPassword && (pageKey.equals(AuthCommand.OfflineSetup)));
    }
    
    /**
     * Both arguments must be non-null and equal the stored token and command. After
     * resetStateElements the stored values are null, so every call fails until a page is reopened.
     */
    Boolean tokenAndCommandAreValid(String token, String command){
    	return (token != null && command != null && token.equals(offlineAuthenticationToken) && command.equals(offlineAuthenticationExpectedCommand));
    }
    
    /**
     * optString yields an empty string when the key is absent, which leaves the current default
     * database name in place.
     */
    void updateDefaultDatabaseFromUserData(JSONObject json) {
        String dbName = json.optString(PredixMobileConfiguration.userSessionDatabaseNameKey);
        if(!dbName.isEmpty()) {
            PredixMobileConfiguration.defaultDatabaseName = dbName;
        }
    }
    
    
    
    /**
     * If the URL is the expected authentication redirect, dismisses the authentication UI.
     * 
     * @param url - the current URL that is about to load
     * 
     */
    @Override
    public void authenticationComplete(String url) {
        // Dismissal also runs the pending completion callback. If urlIsAuthenticateRedirect
        // already dismissed, the slot is empty and nothing runs twice.
        if (authHandlerUrlIsAuthenticateRedirect(url)) {
        	dismissAuthenticationUI();
        }
    }
    
    private Boolean authHandlerUrlIsAuthenticateRedirect(String redirectURL) {
        String expectedAuthRedirect = String.format("%s://%s", 
                PredixMobileConfiguration.authenticationScheme, 
                PredixMobileConfiguration.authenticationGrantIndicator);
        if(redirectURL != null && redirectURL.startsWith(expectedAuthRedirect)) {
            PredixSDKLogger.trace(getClass().getName(), "Detected authentication grant.");
            return true;
        }
        return false;
    }
    
    /**
     * Overwrites the cache with the session JSON, in UTF-8 on one line. Failures are only logged,
     * so a later offline login may find no cache.
     */
    private void cacheUserInfo(JSONObject userInfo) {
        File filePath = platform.context().getFilesDir();
        File userInfoCache = new File(filePath, LAST_AUTH_USER_CACHE);
        
        PrintWriter writer = null;
        try {
            //Ensure path is created;
            userInfoCache.getParentFile().mkdirs();
            writer = new PrintWriter(userInfoCache, "UTF-8");
            writer.write(userInfo.toString());
        } catch (IOException e) {
            PredixSDKLogger.error(this, "Unable to save user cache.", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
    
    /**
     * The slot is cleared before the callback is scheduled, so a second dismissal finds nothing to
     * run. The callback runs on a new single-thread executor; shutdown lets that one task finish
     * and then ends the thread.
     */
    private void callPostAuthenticationCallback() {
        if (postAuthenticationCallback != null) {
            final AuthenticationCompleteCallback authCallback = postAuthenticationCallback;
            postAuthenticationCallback = null;
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    authCallback.onComplete();
                }
            });
            executorService.shutdown();
        }
    }
    
    private void cleanPreviousUserData(){
        File filePath = platform.context().getFilesDir();
        filePath.delete();
    }
    
    private void clearCookies() {
        platform.getCookieStorage().clearSessionCookies();
    }
    
    /**
     * Answers queued cancelAuthentication callbacks, newest first, and empties the list. The
     * online and offline login completions and the setup and update pages' dismissal call this.
     */
    private void completeDeletes() {
        while (deletionRequests.size() > 0) {
            AuthenticationTaskComplete callback = deletionRequests.remove(deletionRequests.size()-1);
            callback.onComplete(CompletionResult.Success, "");
        }
    }

    /**
     * A null user name counts as having no stored password; otherwise PWDEncryption looks the name
     * up in the offline file.
     */
    private boolean hasStoredPassword(String userName){
        if (userName != null){
            PWDEncryption pwd = new PWDEncryption(new File(platform.context().getFilesDir(), OFFLINE_AUTHENTICATION_FILE));
            return pwd.contains(userName);
        }
        return false;
    }
    
    /**
     * Reads the body once, and a read error, empty body or invalid JSON reports false. With valid
     * JSON it sets the session, updates the default database and caches the JSON for later offline
     * login before reporting true.
     */
    private void processUserSessionResponse(Response response, BooleanTaskComplete callback) {
        String responseString = "";
        try {
            responseString = response.body().string();
        } catch (IOException e) {
            String msg = "Error retrieving user session";
            PredixSDKLogger.error(this, msg, e);
            
            callback.onComplete(false);
            return;
        }
        
        if (responseString.isEmpty() == false) {
            JSONObject json;
            try {
                json = new JSONObject(responseString);
                UserSessionManager.sharedInstance().setUserSession(new UserSession(json));
                updateDefaultDatabaseFromUserData(json);
                cacheUserInfo(json);
                cleanPreviousUserData();
                callback.onComplete(true);
            } catch (JSONException e) {
                String msg = "Error parsing JSON response from retrieving user session";
                PredixSDKLogger.error(this, msg, e);
                callback.onComplete(false);
            }
        } else {
            String msg = "Error retrieving user session, response body was empty";
            PredixSDKLogger.error(this, msg);                
            callback.onComplete(false);
        }
    }
    
    /**
     * Setup and update share this path and the same in-progress guard as authenticate, and both
     * require an Authenticated status. The page opens with the command as its key. Its completion
     * resets the token and command, reports Success and answers queued cancels.
     */
    private void setupOrUpdateOfflineAuthentication(final String commandType, final AuthenticationTaskComplete callback) {
		if (isAuthenticationUIShowing) {
			PredixSDKLogger.trace(getClass().getName(), "Authentication is already in progress");
			callback.onComplete(CompletionResult.InvalidState, "Authentication is already in progress");
		} else {
			PredixConnectionManager predixConnectionManager = platform.connectionManager();
			predixConnectionManager.getConnectionStatus(new ConnectivityCallBack() {
				@Override
				public void connectivityStatus(Set<ReachabilityStatus> connectivityStatus) {
              if (connectivityStatus.contains(ReachabilityStatus.Authenticated)) {
                 // Without a session the page reports that the user data was not found.
                 UserSession session = UserSessionManager.sharedInstance().getUserSession();
       				 String userName = session == null ? null : session.getUserName();
                 showOfflineAuthenticationPage(commandType, userName, callback, new AuthenticationCompleteCallback() {
      		          @Override
                       public void onComplete() {
                           resetStateElements();
                           // Message is the command plus " successful", for example "setup
                           // successful".
                           callback.onComplete(CompletionResult.Success, commandType+" successful" );
                           completeDeletes();
    		           }
        		    });
             } else {
 				    String msg = "Cannot " + commandType + " offline authentication when not authenticated online.";
 				    PredixSDKLogger.debug(AuthenticationManager.this, msg);
 				    callback.onComplete(CompletionResult.InvalidState, msg);
 			     }
			  }
	       });
	    }
	}
    
    /**
     * Marks the UI as showing and stores the completion callback before asking authHandler to show
     * the page, so a redirect detected at once already finds both set.
     */
    private void showAuthenticationUI(String loginURL, final AuthenticationCompleteCallback authCompleteCallback) {
        isAuthenticationUIShowing = true;  
        postAuthenticationCallback = authCompleteCallback;
        authHandler.showAuthenticationUI(loginURL, new AuthHandlerCallback(){
            @Override
            public Boolean urlIsAuthenticateRedirect(String redirectURL) {
            	// The handler calls this for each URL; on a grant it dismisses here and returns
            	// true.
            	Boolean grantDetected = authHandlerUrlIsAuthenticateRedirect(redirectURL);
            	if (grantDetected && authCompleteCallback != null) {
            	   dismissAuthenticationUI();
            	}
                return grantDetected;
            }
            
            @Override
            public void authenticationEncounteredError(String msg) {
                PredixSDKLogger.error(getClass().getName(), "Error encountered during authentication:" + msg);
                // An error still dismisses, so the stored completion callback runs and decides the
                // outcome from the status.
                dismissAuthenticationUI();
            }
        });
    }
}
