package com.ge.predix.mobile.core;

/**
 * Interface used to notify the calling context of completion of a Authorization task like requesting an access token.
 */
interface AuthenticationTaskComplete {
  /**
   * The result of the task that is passed back, takes one of these values.
   */
  enum CompletionResult {
    /**
     * Several results share one status code, for example 403 for five different failures, so
     * callers that need to tell them apart must compare the enum value, not the code.
     */
    Success(200),
    InvalidState(400),
    ConfigurationError(500),
    ErrorDuringAuthentication(500),
    AuthenticationEndedUnauthenticated(403),
    NoCachedUser(403),
    OfflineUnavailable(403),
    OfflineAuthenticationFailure(403),
    /**
     * 302 marks a non-error redirect-like state, not success.
     */
    AuthenticationInProgress(302),
    AuthenticationNotInProgress(404),
    TokenOrCommandMismatch(404),
    LogoutFailure(403),
    SetupRequestedNotNeeded(302);

    private final int statusCode;

    CompletionResult(int statusCode) {
      this.statusCode = statusCode;
    }

    /**
     * HTTP-style code for reporting the result over the request and response path.
     */
    public int getStatusCode() {
      return statusCode;
    }
  }

  /**
   * Called when the authentication task is complete.
   * @param result The result of the authentication task.
   * @param message An optional message to be returned.
   */
  void onComplete(CompletionResult result, String message);
}
