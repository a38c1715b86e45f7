/*
 * Works out the device's reachability as a set of `ReachabilityStatus` values and delivers it to
 * queued callbacks. When the set changes, it also posts a `ReachabilityWatcherNotification`. Each
 * request, whether from `getConnectionStatus` or `typeChanged`, runs `checkConnectivity` on a new
 * background thread. That check first fills the set from the connection type and the offline-auth
 * state, then either reuses an unexpired cached result or POSTs to the server's auth-check path.
 * Every path ends in `returnConnectivityStatus`, which updates the cache under a lock, drains all
 * waiting callbacks and posts on change. Checks can overlap, so `cachedStatus` and `cacheTime` are
 * shared between threads.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.core.notifications.ReachabilityWatcherNotification;
import com.ge.predix.mobile.enums.ReachabilityStatus;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.platform.NotificationBase;
import com.ge.predix.mobile.platform.NotificationSender;
import com.ge.predix.mobile.platform.PredixConstants;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * @exclude
 */
class PredixConnectionManager implements ConnectionTypeProvider.ConnectionTypeChanged {

    private final static String TAG = PredixConnectionManager.class.getName();
    /**
     * This is the last set passed to `returnConnectivityStatus`. It is null before the first
     * result and after `clearCache`, and it serves both for change detection and for skipping the
     * server call.
     */
    private Set<ReachabilityStatus> cachedStatus;
    /**
     * This is the expiry moment. It is moved forward on every returned result, including results
     * built from the cache.
     */
    private Calendar cacheTime;
    @Inject ConnectionTypeProvider connectionTypeProvider;
    /**
     * Any check that finishes drains the whole queue, so a callback may be answered by an earlier
     * check's result rather than by the check its own call started.
     */
    private Queue<ConnectivityCallBack> callBacks = new ConcurrentLinkedQueue<>();

    void setConnectionTypeProvider(ConnectionTypeProvider connectionTypeProvider) {
        this.connectionTypeProvider = connectionTypeProvider;
    }

    public void getConnectionStatus(ConnectivityCallBack connectivityCallBack) {

        // A null callback still triggers a check, which can refresh the cache and post a
        // notification.
        if (connectivityCallBack != null) {
            callBacks.add(connectivityCallBack);
        }

        checkConnectivityAsync();
    }

    /**
     * A type change is not answered directly; its result only feeds the cache, any queued
     * callbacks and the change notification.
     */
    public void typeChanged(ConnectionTypeProvider.ConnectionType newType) {
        PredixSDKLogger.trace(this, "Connection type updated: " + newType);
        checkConnectivityAsync();
    }

    private void checkConnectivityAsync() {
        // A new single-thread executor is created per check; calling `shutdown` right after
        // `execute` lets the queued task finish and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                checkConnectivity();
            }

        });
        executor.shutdown();
    }

    private void postNotification(NotificationBase notification) {

        PredixSDKLogger.trace("PredixConnectionManager: about to post a Reachability change notification.");

        NotificationSender sender = Platform.instance.getNotificationSender();
        sender.postNotification(notification);
    }

    private void returnConnectivityStatus(final Set<ReachabilityStatus> connectivity) {

        Boolean sendPost = false;

        Calendar now = Calendar.getInstance();
        // The expiry is the current time plus `CONNECTIVITY_CACHE` milliseconds.
        now.add(Calendar.MILLISECOND, PredixConstants.PM_BE.CONNECTIVITY_CACHE);

        PredixSDKLogger.trace(this, "Setting cached status: " + connectivity.toString());

        // Checks that finish together update the cache one at a time, so one change posts once.
        synchronized (this) {
            cacheTime = now;
            // Set equality ignores order. Because `cachedStatus` starts null, the first result,
            // and the first after `clearCache`, is treated as a change and posted.
            if (!connectivity.equals(cachedStatus)) {

                sendPost = true;
                PredixSDKLogger.info(this, "Connectivity status updated from: " + cachedStatus + " to: " + connectivity);
                cachedStatus = connectivity;
            }
        }

        // Callbacks are removed one by one. Each runs on its own thread, so a slow or throwing
        // callback does not hold up the others or the notification.
        ConnectivityCallBack callback = callBacks.poll();

        while (callback != null) {

            final ConnectivityCallBack finalCallback = callback;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Every callback receives the same set instance that was just stored as
                        // `cachedStatus`.
                        finalCallback.connectivityStatus(connectivity);
                    } catch (Exception ex) {
                        // Prevent invalid clients from crashing
                        PredixSDKLogger.error(PredixConnectionManager.this, "Checking connectivity, callback threw exception", ex);
                    }

                }
            });
            executor.shutdown();
            callback = callBacks.poll();
        }

        if (sendPost) {
            // The notification is posted after the callbacks are handed to their executors, not
            // after they have finished.
            postNotification(new ReachabilityWatcherNotification(connectivity));
        }
    }

    /**
     * Mapping from connection type to statuses: `Offline` gives {Offline}, `Wifi` gives {Internet,
     * Wifi}, and `Cell` gives {Internet, Cell}. `Undetermined` and any other value give
     * {Internet}. `Internet` is the marker that makes `checkConnectivity` go on to the server
     * check.
     */
    private HashSet<ReachabilityStatus> primeReachabilityStatusBasedOnConnectionType(ConnectionTypeProvider.ConnectionType connectionType) {
        HashSet<ReachabilityStatus> result = new HashSet<>();

        switch (connectionType) {
            case Offline:
                result.add(ReachabilityStatus.Offline);
                break;
            case Wifi:
                result.add(ReachabilityStatus.Internet);
                result.add(ReachabilityStatus.Wifi);
                break;
            case Cell:
                result.add(ReachabilityStatus.Internet);
                result.add(ReachabilityStatus.Cell);
                break;
            case Undetermined:
                result.add(ReachabilityStatus.Internet);
                break;
            default:
                PredixSDKLogger.error(this, "ConnectionType is not among expected values: " + connectionType);
                result.add(ReachabilityStatus.Internet);
                break;
        }

        return result;
    }

    private void checkConnectivity() {

        PredixSDKLogger.trace(this, "Checking Connectivity");

        // Check for connectivity
        final Set<ReachabilityStatus> connectivity = new HashSet<>();

        // With no provider the code assumes Internet, so the server check still decides Online and
        // Authenticated.
        if (connectionTypeProvider != null) {

            try {
                // A null type makes the switch throw, which lands in the catch below and is
                // treated as Internet.
                ConnectionTypeProvider.ConnectionType connectionType = connectionTypeProvider.getConnectionType();
                connectivity.addAll(primeReachabilityStatusBasedOnConnectionType(connectionType));

            } catch (Exception e) {
                PredixSDKLogger.error(this, "Retrieving Connection Type caused error: " + e);
                connectivity.add(ReachabilityStatus.Internet);
            }
        }
        else {
            // Not set - Assume internet
            connectivity.add(ReachabilityStatus.Internet);
        }

        // Add the OfflineAuthenticated status ASAP
        if (Platform.instance != null && Platform.instance.getAuthenticationManager() != null) {
            // `OfflineAuthenticated` is added whatever the network state, even alongside
            // `Offline`.
            if (Platform.instance.getAuthenticationManager().isAuthenticatedOffline()) {
                connectivity.add(ReachabilityStatus.OfflineAuthenticated);
            }
        }

        // Only sets containing `Internet` go on to the cache or the server; an offline set is
        // returned as it is.
        if (connectivity.contains(ReachabilityStatus.Internet)) {

            // A cached answer is used only when a status and an expiry exist and the current time
            // is still before the expiry. Both fields are read here without the lock.
            if ((cachedStatus != null) && (cacheTime != null) && (Calendar.getInstance().before(cacheTime))) {
                PredixSDKLogger.trace(this, "Using cached connectivity status: " + cachedStatus.toString());
                // Only `Online` and `Authenticated` are copied from the cache, while type statuses
                // come from the fresh reading. For example, cached {Online, Wifi, Authenticated}
                // read while on Cell gives {Online, Cell, Authenticated}.
                if (cachedStatus.contains(ReachabilityStatus.Online)) {
                    connectivity.remove(ReachabilityStatus.Internet);
                    connectivity.add(ReachabilityStatus.Online);
                }

                if (cachedStatus.contains(ReachabilityStatus.Authenticated)) {
                    connectivity.add(ReachabilityStatus.Authenticated);
                }
                returnConnectivityStatus(connectivity);
                return;
            }

            String endpoint = PredixMobileConfiguration.getServerEndpoint();
            String authCheckPath = PredixMobileConfiguration.authorizationCheckURLPath;
            // Both parts must be non-empty, and the server endpoint starts as an empty string.
            // They are joined by plain concatenation, so any separating slash must come from the
            // path.
            if ((endpoint != null) && (!endpoint.isEmpty()) && (authCheckPath != null) && (!authCheckPath.isEmpty())) {

                String authCheckPathURL = endpoint + authCheckPath;
                PredixSDKLogger.trace(this, "Checking connectivity to: " + authCheckPathURL);

                final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                // A new client is made per check through the overridable `getOkHttpClient`.
                OkHttpClient client = this.getOkHttpClient();
                client.setConnectTimeout(PredixConstants.PM_BE.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
                client.setReadTimeout(PredixConstants.PM_BE.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
                // Redirects are not followed, so a 302 reaches `onResponse` as is and can be
                // matched against the valid status codes.
                client.setFollowRedirects(false);
                client.setFollowSslRedirects(false);

                // The request is an empty JSON POST with a no-cache header; only the status code
                // is used.
                Request healthRequest = new Request.Builder()
                        .url(authCheckPathURL).post(RequestBody.create(JSON,""))
                        .addHeader("Cache-Control", "no-cache")
                        .build();

                Call call = client.newCall(healthRequest);

                // `enqueue` returns at once and the outcome arrives on an OkHttp thread, so
                // `checkConnectivity` finishes before the result is known.
                call.enqueue(new Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {

                        final String msg = "Error received validating authentication";
                        PredixSDKLogger.error(PredixConnectionManager.this, msg, e);

                        // On a network failure the primed set, still holding `Internet` and never
                        // `Online`, is reported.
                        returnConnectivityStatus(connectivity);
                        PredixSDKLogger.error(this, request.body().toString());
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        PredixSDKLogger.trace(PredixConnectionManager.this, "authentication check status: " + response.code());

                        // With the default codes, a 200 gives Online plus Authenticated and a 302
                        // gives Online only. Any other code, such as 401, leaves `Internet` in the
                        // set.
                        if (PredixMobileConfiguration.authorizationCheckValidStatusCodes.contains(response.code())) {
                            connectivity.remove(ReachabilityStatus.Internet);
                            connectivity.add(ReachabilityStatus.Online);

                            if (response.code() == PredixMobileConfiguration.authorizationCheckAuthorizedStatusCode) {
                                connectivity.add(ReachabilityStatus.Authenticated);
                            }
                        }

                        // The body is closed before reporting, because only the status was needed.
                        response.body().close();
                        returnConnectivityStatus(connectivity);

                    }
                });
            }
            else {

                PredixSDKLogger.error(this, "Connectivity cannot be determined, no endpoint set");

                // With no endpoint or path configured, the primed set is reported without
                // contacting any server.
                returnConnectivityStatus(connectivity);
            }
        }
        else {
            returnConnectivityStatus(connectivity);
        }
    }

    /**
     * @exclude
     * @return OkHttp client used for the connectivity check
     */
    OkHttpClient getOkHttpClient() {
        // This returns a new client each time and is package-visible, so another class in the
        // package can override it to supply a different client.
        return new OkHttpClient();
    }


    /**
     * Clears the cached connectivity status.
     */
    public void clearCache(){
        // Only the status is cleared; `cacheTime` stays set. The null status still forces the next
        // check to contact the server, and that result counts as a change and is posted.
        this.cachedStatus = null;

    }
}
