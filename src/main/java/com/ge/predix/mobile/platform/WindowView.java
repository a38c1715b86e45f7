package com.ge.predix.mobile.platform;

import java.util.Map;

/***
 * A WindowView object loads web content, shows dialogs and reflects the SDK's wait state
 */
public interface WindowView {
  /**
   * WaitStateModel compares by value, so a caller can check this against a new state before
   * updating.
   */
  WaitStateModel waitState();

  void updateWaitState(WaitStateModel state);

  /**
   * Gets a handler for handling custom URL schemes
   * @return the handler or {@code null} if no handler is available
   */
  CustomSchemeHandler customSchemeHandler();

  /**
   * Notifies webapp of SDK notification publication
   * @param notificationName application-specific notification name
   */
  void receiveAppNotification(String notificationName);

  /**
   * Show a dialog with the given title, body, and button labels.
   * @param title - title String used to construct the dialog data
   * @param body - body String used to construct the dialog data
   * @param okButtonLabel - button label for the confirmation button
   */
  public void showDialog(String title, String body, String okButtonLabel);

  /**
   * headers is a raw Map; this interface fixes no key or value types.
   */
  public void loadURL(String url, Map headers);
}
