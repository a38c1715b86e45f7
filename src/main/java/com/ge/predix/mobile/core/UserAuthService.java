/*
 * Maps the auth routes onto the platform's authentication manager. POST /, /setup and /update
 * start online or offline authentication work. The PUT routes under /{token} check, set or change
 * an offline password taken from query parameters. POST /logout logs out, and GET and DELETE on /
 * ask about or cancel a running authentication. Every handler only logs and forwards to the
 * manager with a callback, and the session is answered only when the manager calls onComplete with
 * a CompletionResult and a message. The manager is looked up through Platform.instance on each
 * request rather than kept in a field.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.annotations.PathVariable;
import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.annotations.RequestParam;
import com.ge.predix.mobile.enums.ParamLocation;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.exceptions.ServiceRequestException;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.ServiceSession;

@RequestMapping(value = "auth")
class UserAuthService
{
    @RequestMapping(value = "/", method = RequestMethod.POST)
    public void authorize(final ServiceSession serviceSession)
    {
        PredixSDKLogger.trace(this, "Authenticating");
        // The HTTP status comes from the CompletionResult and the body is the manager's message
        // unchanged, so the manager alone decides what the web client sees on success or failure.
        Platform.instance.getAuthenticationManager().authenticate( new AuthenticationTaskComplete(){
            // This may run after authorize has returned. The session parameter is final so that
            // the anonymous callback can capture it, as Java requires.
            public void onComplete(CompletionResult completionResult, String msg)
            {
                serviceSession.respondWithStatusCodeAndBody(completionResult.getStatusCode(), msg);
            }
        });
    }

    @RequestMapping(value = "/setup", method = RequestMethod.POST)
    public void setupOffline(final ServiceSession serviceSession)
    {
        PredixSDKLogger.trace(this, "UserAuthService: starting offline setup.");
        // Follows the same pattern as authorize. Only the manager method differs, so setup and
        // update results reach the client the same way.
        Platform.instance.getAuthenticationManager().setupOfflineAuthentication( new AuthenticationTaskComplete(){
            public void onComplete(CompletionResult completionResult, String msg)
            {
                serviceSession.respondWithStatusCodeAndBody(completionResult.getStatusCode(), msg);
            }
        });
    }

    @RequestMapping(value = "/update", method = RequestMethod.POST)
    public void update(final ServiceSession serviceSession)
    {
        PredixSDKLogger.trace(this, "UserAuthService: starting offline update credentials.");
        Platform.instance.getAuthenticationManager().updateOfflineAuthentication( new AuthenticationTaskComplete(){
            public void onComplete(CompletionResult completionResult, String msg)
            {
                serviceSession.respondWithStatusCodeAndBody(completionResult.getStatusCode(), msg);
            }
        });
    }

    @RequestMapping(value = "/{token}/authenticate", method = RequestMethod.PUT)
    public void offlineAuthenticate(final ServiceSession serviceSession, 
                                    @PathVariable String token,
                                    @RequestParam(value = "p", location = ParamLocation.QUERY) String password)
    {
       PredixSDKLogger.trace(this, "Starting offline password authentication");
       // The password comes from the p query parameter and the token from the path segment. The
       // literal authenticate names the operation for the manager, and the sibling routes pass
       // setup and update.
       Platform.instance.getAuthenticationManager().validateOfflineCredentials(password, token, "authenticate", new AuthenticationTaskComplete(){
          public void onComplete(CompletionResult completionResult, String msg)
         {
            serviceSession.respondWithStatusCodeAndBody(completionResult.getStatusCode(), msg);
        }
       });
    }

    @RequestMapping(value = "/{token}/setup", method = RequestMethod.PUT)
    public void offlineSetup(final ServiceSession serviceSession, 
                             @PathVariable String token,
                             @RequestParam(value = "p", location = ParamLocation.QUERY) String password)
    {
       PredixSDKLogger.trace(this, "Starting offline password setup");
       // The arguments go password, then token, then operation name, the same order as the
       // authenticate route.
       Platform.instance.getAuthenticationManager().setupOfflineCredentials(password, token, "setup", new AuthenticationTaskComplete(){
          public void onComplete(CompletionResult completionResult, String msg)
          {
             serviceSession.respondWithStatusCodeAndBody(completionResult.getStatusCode(), msg);
          }
       });    
    }
 
    @RequestMapping(value = "/{token}/update", method = RequestMethod.PUT)
    public void offlineUpdate(final ServiceSession serviceSession, 
                              @PathVariable String token,
                              @RequestParam(value = "p", location = ParamLocation.QUERY) String password,
                              @RequestParam(value = "o", location = ParamLocation.QUERY) String oldPassword)
    {
       PredixSDKLogger.trace(this, "Starting offline password update");
       // Here the old password, from query parameter o, comes before the new one from p. A request
       // without o passes null as the old password.
       Platform.instance.getAuthenticationManager().updateOfflineCredentials(oldPassword, password, token, "update", new AuthenticationTaskComplete(){
          public void onComplete(CompletionResult completionResult, String msg)
          {
             serviceSession.respondWithStatusCodeAndBody(completionResult.getStatusCode(), msg);
          }
       });    
    }

    @RequestMapping(value = "/logout", method = RequestMethod.POST)
    public void logout(final ServiceSession serviceSession)
    {
        PredixSDKLogger.trace(this, "Performing log out");
        // Logout returns the manager's message as the body, like the other POST routes.
        Platform.instance.getAuthenticationManager().logout( new AuthenticationTaskComplete(){
            public void onComplete(CompletionResult completionResult, String msg)
            {
                serviceSession.respondWithStatusCodeAndBody(completionResult.getStatusCode(), msg);
            }
        });
    }

    @RequestMapping(value = "/", method = RequestMethod.GET)
    public void get(final ServiceSession serviceSession)
    {
        PredixSDKLogger.trace(this, "Determining authentication proccess state");
        // Only the status code is sent and the manager's message is dropped, so the caller learns
        // the in-process state from the code alone.
        Platform.instance.getAuthenticationManager().isAuthenticationInProcess( new AuthenticationTaskComplete(){
            public void onComplete(CompletionResult completionResult, String msg)
            {
                serviceSession.respondWithStatusCode(completionResult.getStatusCode());
            }
        });
    }

    @RequestMapping(value = "/", method = RequestMethod.DELETE)
    public void delete(final ServiceSession serviceSession) throws ServiceRequestException
    {
        PredixSDKLogger.trace(this, "Canceling any in-process authentication");
        // Cancellation is likewise reported through the status code only, with the message dropped
        // as in GET.
        Platform.instance.getAuthenticationManager().cancelAuthentication( new AuthenticationTaskComplete(){
            public void onComplete(CompletionResult completionResult, String msg)
            {
                serviceSession.respondWithStatusCode(completionResult.getStatusCode());
            }
        });
    }
}
