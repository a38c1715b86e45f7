package com.ge.predix.mobile.core;

/**
 * Interface used to define connection authentication for an application.
 */
interface Authentication {

  /**
   * Authenticate the connection.
   * @param completionHandler Callback that is invoked when authentication is complete.
   */
  void authenticate(final AuthenticationTaskComplete completionHandler);

  /**
   * Authenticate the connection using offline
   * credentials and call the completion handler with the result using
   * authenticationTaskComplete CompletionResult Success,
   * OfflineAuthenticationFailure, NoCachedUser, OfflineUnavailable
   * @param password
   * @param authToken
   * @param command
   * @param completionHandler Callback that is invoked when authentication is complete.
   */
  void validateOfflineCredentials(final String password,
                                  final String authToken,
                                  final String command,
                                  final AuthenticationTaskComplete completionHandler);

  /**
   * Setup the offline credentials for this user using the
   * schemaOwner's key to generate a server auth/encrypt key used when
   * accessing data and generate a client auth/encrypt key sent to
   * the server (also generates a deviceID on first run).
   * completionHandler is called with the result
   * using authenticationTaskComplete
   * CompletionResult Success, OfflineAuthenticationFailure, NoCachedUser, OfflineUnavailable
   * @param password
   * @param authToken
   * @param command
   * @param completionHandler Callback that is invoked when authentication is complete.
   */
  void setupOfflineCredentials(final String password,
                               final String authToken,
                               final String command,
                               final AuthenticationTaskComplete completionHandler);

  /**
   * Updates the offline credentials by validating password with cached verifier then updating the verifier
   * cached to the new password
   * completionHandler is called with the result using
   * authenticationTaskComplete CompletionResult Success, NoCachedUser, OfflineUnavailable
   * @param oldPassword
   * @param newPassword
   * @param authToken
   * @param command
   * @param completionHandler Callback that is invoked when authentication is complete.
   */
  void updateOfflineCredentials(final String oldPassword,
                                final String newPassword,
                                final String authToken,
                                final String command,
                                final AuthenticationTaskComplete completionHandler);

  /**
   * Cancel authentication.  This will cancel authentication that is currently in process and UI is presented.
   * completionHandler is called with the
   * result using authenticationTaskComplete
   * CompletionResult Success, AuthenticationNotInProgress
   * @param completionHandler Callback that is invoked when authentication is complete.
   */
  void cancelAuthentication(final AuthenticationTaskComplete completionHandler);

  /**
   * Determine if authentication is currently in process.
   * @param completionHandler Callback that is invoked when authentication is complete.
   */
  void isAuthenticationInProcess(final AuthenticationTaskComplete completionHandler);

  /**
   * Used to logout of the connection. This will clear all cookies and call completionHandler
   * with the result using
   * authenticationTaskComplete CompletionResult Success, LogoutFailure
   * @param completionHandler: Callback that is invoked when logout is complete.
   */
  void logout(final AuthenticationTaskComplete completionHandler);

  /**
   * Used to start process of offline user credential setup. The client will need to reconnect after this callback is
   * complete. Possible CompletionResult include SetupRequestedNotNeeded or OfflineUnavailable.
   * Once setup has been requested, the client must exit and restart the
   * app to complete the offline credential generation.
   * @param completionHandler Callback that is invoked with a completion result
   */
  void setupOfflineAuthentication(final AuthenticationTaskComplete completionHandler);

  /**
   * Used to start process of offline user credential update while online. This clears the shared secret so
   * that the next time the user is authenticated a success will allow creation of the new offlineCredentials.
   * @param completionHandler Callback that is invoked when complete
   */
  void updateOfflineAuthentication(final AuthenticationTaskComplete completionHandler);

  /**
   * Returns a boxed Boolean, so callers should not assume it is never null.
   */
  Boolean isAuthenticatedOffline();

  /**
   * Replaces the handler used to show and hide the authentication UI.
   */
  void setAuthHandler(AuthHandler authHandler);

  /**
   * Receives the URL string from AuthGrantStreamHandler, which may be null when the opened URL was
   * null.
   */
  void authenticationComplete(String url);
}
