package com.ge.predix.mobile.core;

/**
 * Interface used to get callbacks of the authentication changes taking place.
 */
interface AuthListener {
  /**
   * This will update the listeners of the authentication status possible values are one of the
   * AuthStatus enumerations. The IoT Mobile App framework will be managing the status and change the
   * authentication status accordingly. The Client Code will be interested in getting the changes in status.
   *
   * @param authStatus
   *            the authentication status of the IoT Mobile App
   */
  void updateAuthorizationListenersStatus(final AuthStatus authStatus);
}
