package com.ge.predix.mobile.core;

/**
 * Interface that is used by the application to interact with the authentication process
 */
public interface AuthHandler {

  /**
   * Method invoked (via callback) to which a URL is passed for use by the application in its authentication UI
   * @param url of the resource to use in authentication process
   * @param callback that is capable of notifying authentication process that it is complete or encountered an error
   */
  void showAuthenticationUI(String url, AuthHandlerCallback callback);

  /**
   * Method invoked (via callback) to notify the application that authentication process is complete
   */
  void hideAuthenticationUI();
}
