/*
 * Serves the stored user session as JSON through the user routes. GET / returns all of it, POST /
 * replaces it from the request body, GET /{element} returns one value, and DELETE / resets it to
 * empty. All state lives in the shared UserSessionManager, so every request sees whatever the last
 * POST or DELETE left there. POST and DELETE on a single element are answered with 404.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.annotations.PathVariable;
import com.ge.predix.mobile.annotations.RequestCompleteOnReturn;
import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.ServiceSession;

import java.net.HttpURLConnection;

import org.json.JSONObject;

@RequestMapping(value = "user")
@RequestCompleteOnReturn
class UserService
{
    @RequestMapping(value = "/", method = RequestMethod.GET)
    public void getUserJSON(final ServiceSession serviceSession)
    {
        UserSession session = UserSessionManager.sharedInstance().getUserSession();
        // The session is not null here in the shown code paths, because the manager starts with,
        // stores and clears to constructed sessions only.
        final JSONObject jsonObject = session.getUserInfo();

        serviceSession.respondWithStatusCodeAndJSON(HttpURLConnection.HTTP_OK, jsonObject);
    }

    @RequestMapping(value = "/", method = RequestMethod.POST)
    public void storeUserJSON(final ServiceSession serviceSession)
    {
        final JSONObject json = serviceSession.request().bodyAsJsonObject();

        // An empty object gets 400. Any non-empty body replaces the whole session, so keys not
        // sent in the body are lost.
        if (json.length() > 0) {
            UserSession session = new UserSession(json);
            UserSessionManager.sharedInstance().setUserSession(session);

            serviceSession.respondWithStatusCode(HttpURLConnection.HTTP_CREATED);
        }
        else{
            PredixSDKLogger.error("User Service POST request has invalid or missing JSON." );
            serviceSession.respondWithStatusCode(HttpURLConnection.HTTP_BAD_REQUEST);
        }
    }

    @RequestMapping(value = "/{element}", method = RequestMethod.GET)
    public void getUserElement(final ServiceSession serviceSession, @PathVariable String element)
    {
        UserSession session = UserSessionManager.sharedInstance().getUserSession();
        // getData lowercases the element and maps name to the configured username key, so
        // /user/Name and /user/NAME return the same value.
        final Object data = session.getData(element);
        if (data != null) {

            // The value is sent through toString, so a nested object comes back as its JSON text
            // and a boolean as true or false.
            serviceSession.respondWithStatusCodeAndBody(HttpURLConnection.HTTP_OK, data.toString());
        } else {
            serviceSession.respondWithStatusCode(HttpURLConnection.HTTP_NOT_FOUND);
        }

    }

    @RequestMapping(value = "/", method = RequestMethod.DELETE)
    public void deleteUser(final ServiceSession serviceSession)
    {
        UserSessionManager.sharedInstance().clearUserSession();

        serviceSession.respondWithStatusCode(HttpURLConnection.HTTP_OK);
    }

    @RequestMapping(value = "/{element}", method = RequestMethod.POST)
    public void cannotPostDirectlyToElement(final ServiceSession serviceSession) {
        serviceSession.respondWithStatusCode(HttpURLConnection.HTTP_NOT_FOUND);
    }

    @RequestMapping(value = "/{element}", method = RequestMethod.DELETE)
    public void cannotDeleteSingleElement(final ServiceSession serviceSession) {
        serviceSession.respondWithStatusCode(HttpURLConnection.HTTP_NOT_FOUND);
    }
}
