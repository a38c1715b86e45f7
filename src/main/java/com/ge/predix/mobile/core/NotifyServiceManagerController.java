/*
 * Starts or stops notification capture and checks whether a named subscriber exists.
 */
package com.ge.predix.mobile.core;

interface NotifyServiceManagerController {
    void startNotificationsCapture();
    void stopNotificationsCapture();
    
    boolean hasListenerForName(String name);
}
