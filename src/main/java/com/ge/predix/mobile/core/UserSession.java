/*
 * Holds the user's info as a JSON object with every key lowercased. When the standard username and
 * isauthenticated keys are absent, it fills them from the configured alternate keys. Lookups
 * lowercase the requested key as well, so callers may use any case.
 */
package com.ge.predix.mobile.core;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

class UserSession
{
    static final String KEY_USERNAME = "username";
    static final String KEY_AUTHENTICATED = "isauthenticated";

    private JSONObject userInfo;

    public UserSession(JSONObject userInfo)
    {
        JSONObject thisUserInfo = new JSONObject();

        if (userInfo != null)
        {
            Iterator<String> keys = userInfo.keys();

            while ( keys.hasNext() )
            {
                String key = keys.next();
                // Keys that differ only in case collapse into one key, and the value kept is the
                // one iterated last. Lowercasing follows the default locale.
                String lowerCaseKey = key.toLowerCase(Locale.getDefault());
                Object origObject = userInfo.get(key);
                thisUserInfo.put(lowerCaseKey, origObject);
            }

            // If already don't have the predix defined username & authenticated keys, then
            // attempt to pull from the configuration user session keys to get them
            if( !thisUserInfo.has(UserSession.KEY_USERNAME) &&
                 thisUserInfo.has(PredixMobileConfiguration.userSessionUsernameKey) ){
                // Example: with a configured username key of login and input {Login: x}, the
                // result holds both login and username set to x. The configured key is matched
                // against the already lowercased keys.
                thisUserInfo.put(UserSession.KEY_USERNAME, thisUserInfo.optString(PredixMobileConfiguration.userSessionUsernameKey));
            }
            if( !thisUserInfo.has(UserSession.KEY_AUTHENTICATED) &&
                 thisUserInfo.has(PredixMobileConfiguration.userSessionAuthenticatedKey) ){
                // optBoolean turns the string true into true, and any value it cannot read as a
                // boolean into false.
                thisUserInfo.put(UserSession.KEY_AUTHENTICATED, thisUserInfo.optBoolean(PredixMobileConfiguration.userSessionAuthenticatedKey));
            }
        }

        this.userInfo = thisUserInfo;
    }

    public JSONObject getUserInfo()
    {
        return this.userInfo;
    }

    public Object getData(final String key)
    {
        // A null key throws NullPointerException here.
        String caseKey = key.toLowerCase(Locale.getDefault());
        if(caseKey.equals("name"))
        {
            caseKey=PredixMobileConfiguration.userSessionUsernameKey;
        }

        return userInfo.has(caseKey) ? userInfo.get(caseKey) : null;
    }

    public String getUserName(){
        // Returns null when no username is stored, and throws ClassCastException if the stored
        // value is not a string.
        return (String)getData(UserSession.KEY_USERNAME);
    }
}
