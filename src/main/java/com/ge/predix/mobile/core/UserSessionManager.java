/*
 * A process-wide holder of the current user session, created eagerly. It starts with an empty
 * session and clearing resets to an empty one, so neither path leaves a null session.
 */
package com.ge.predix.mobile.core;

import org.json.JSONObject;

class UserSessionManager
{
    private static final UserSessionManager instance = new UserSessionManager();

    public static UserSessionManager sharedInstance()
    {
        return instance;
    }

    private UserSession userSession;

    private UserSessionManager()
    {
        this.clearUserSession();
    }

    UserSession getUserSession(){
        return userSession;
    }

    void setUserSession(UserSession session){
        userSession = session;
    }

    void clearUserSession(){
        userSession = new UserSession(new JSONObject());
    }
}
