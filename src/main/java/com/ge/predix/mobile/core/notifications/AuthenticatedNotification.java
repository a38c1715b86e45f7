/*
 * Notification whose AuthStatus payload is set through setPayload rather than passed to a super
 * constructor.
 */
package com.ge.predix.mobile.core.notifications;

import com.ge.predix.mobile.core.AuthStatus;
import com.ge.predix.mobile.platform.NotificationBase;

public class AuthenticatedNotification extends NotificationBase<AuthStatus> {

    public AuthenticatedNotification(AuthStatus authStatus) {
        super.setPayload(authStatus);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AuthenticatedNotification)) {
            return false;
        }
        AuthenticatedNotification note = (AuthenticatedNotification) obj;
        // The == check makes two notifications equal only when they hold the same AuthStatus
        // instance, or both hold null.
        if (note.getPayload() == this.getPayload()) {
            return true;
        }
        return false;
    }
}
