package com.ge.predix.mobile.core;

import com.ge.predix.mobile.exceptions.UserInfoResponseException;

/** Callback for the outcome of a user session request. */
interface UserSessionCallback
{
    void onUserSessionSuccess(UserSession session);
    void onUserSessionFailure(UserInfoResponseException exception);
}
