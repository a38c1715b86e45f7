/*
 * Tests starting, stopping, restarting, logging in online and offline, updating the offline
 * password, signing out and in, and wiping the hosted library. The tests drive the login pages
 * through HostedLibrary's screen and queued answers. Requests that block until the person acts are
 * sent with requestMeanwhile, while the test awaits the page and answers it. Because await's
 * cursor moves only forward, the steps in each test must follow the order in which the host
 * prints.
 */
package example;

import com.ge.predix.mobile.core.MobileManager;
import com.ge.predix.mobile.core.notifications.InitialReplicationCompleteNotification;

import org.junit.After;
import org.junit.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import static example.HostedLibrary.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LifecycleTest {

    /**
     * A test may leave the library stopped or idle; this brings it back to STARTED for the next
     * test.
     */
    @After
    public void backOnline() throws Exception {
        online();
    }

    /**
     * online() comes first so the stop begins from a booted library. After start, the caller has
     * to get past the login page.
     */
    private static void stopAndStart() throws Exception {
        online();
        MobileManager.instance().stop();
        MobileManager.instance().start();
    }

    @Test
    public void restartLogsInAgainAndLoadsTheStarterWebApp() throws Exception {
        online();
        // The restart answers only after the new login, so it runs meanwhile, and "about:blank" is
        // awaited before typing.
        FutureTask<String> restart = requestMeanwhile("POST /boot/restart");
        await("Load URL: about:blank");
        typeLogin(PASSWORD);
        await("Load URL: file:.*index.html");
        assertTrue(restart.get(60, TimeUnit.SECONDS).startsWith("200"));
        assertTrue(request("GET /version").startsWith("200 {"));
    }

    @Test
    public void stopThenStartLogsInAgain() throws Exception {
        stopAndStart();
        typeLogin(PASSWORD);
        await("Load URL: file:.*index.html");
        awaitState(MobileManager.PMMState.STARTED);
        assertTrue(request("GET /version").startsWith("200 {"));
    }

    @Test
    public void wrongPasswordEndsTheBootWithTheErrorPage() throws Exception {
        stopAndStart();
        typeLogin("wrong-password");
        // A refused password loads the error page with e=403 and leaves the manager IDLE instead
        // of STARTED.
        await("Load URL: .*SeriousError.html\\?e=403");
        awaitState(MobileManager.PMMState.IDLE);
    }

    @Test
    public void withTheServerStoppedTheOfflinePasswordLogsIn() throws Exception {
        online();
        // With the backend gone, the restart below shows the offline login page, whose token is
        // used in the authenticate URL.
        stopServer();
        try {
            MobileManager.instance().stop();
            MobileManager.instance().start();
            Matcher page = await("Offline authentication page: .*login.html\\?t=([^&]+)");
            String authenticate = "PUT /auth/" + page.group(1) + "/authenticate?p=";
            assertTrue(request(authenticate + "wrong").startsWith("403"));
            // The password followed by "=wrong" is refused too, so only the exact value is
            // accepted.
            assertTrue(request(authenticate + offlinePassword + "=wrong").startsWith("403"));
            assertTrue(request(authenticate + offlinePassword).startsWith("200"));
            await("Load URL: file:.*index.html");
            awaitState(MobileManager.PMMState.STARTED);
            assertTrue(request("POST /auth/logout").startsWith("200"));
        } finally {
            // Restarts the backend and stops the manager, so the @After online() boots online
            // again whether or not the test passed.
            startServer();
            MobileManager.instance().stop();
        }
    }

    @Test
    public void updateChangesTheOfflinePassword() throws Exception {
        online();
        // The update request answers only once its page completes, so it runs meanwhile while the
        // token is taken from the page.
        FutureTask<String> update = requestMeanwhile("POST /auth/update");
        Matcher page = await("Offline authentication page: .*update.html\\?t=([^&]+)");
        String token = page.group(1);
        assertTrue(request("PUT /auth/" + token + "/update?o=wrong&p=changed").startsWith("403"));
        assertTrue(request("PUT /auth/" + token + "/update?o=" + offlinePassword + "&p=changed").startsWith("200"));
        // Kept in step with the new password, so later offline setup and offline logins use it.
        offlinePassword = "changed";
        assertTrue(update.get(60, TimeUnit.SECONDS).startsWith("200"));
        // A token that has already been used is no longer found and gives 404.
        assertTrue(request("PUT /auth/" + token + "/update?o=changed&p=again").startsWith("404"));
        // A second update page is closed with DELETE /auth. Its answer is not checked; it only has
        // to arrive within 60 s.
        FutureTask<String> closedUpdate = requestMeanwhile("POST /auth/update");
        await("Offline authentication page: .*update.html");
        assertTrue(request("DELETE /auth").startsWith("200"));
        closedUpdate.get(60, TimeUnit.SECONDS);
    }

    private static void signOut() throws Exception {
        assertTrue(request("POST /auth/logout").startsWith("200"));
        request("GET /connectivity");
        awaitPull("Stopped");
    }

    private static void signIn() throws Exception {
        FutureTask<String> signedIn = requestMeanwhile("POST /auth");
        typeLogin(PASSWORD);
        assertTrue(signedIn.get(60, TimeUnit.SECONDS).startsWith("200"));
    }

    /**
     * The status may be a regex alternation such as "(Active|Idle)". The [^}]* part keeps the
     * match inside the pull object as long as that object has no nested braces.
     */
    private static boolean pullIs(String status) throws Exception {
        return request("GET /db/~/replication").matches(".*\"pull\":\\{[^}]*\"status\":\"" + status + "\".*");
    }

    private static void awaitPull(String status) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !pullIs(status); Thread.sleep(100)) {
            assertTrue("The pull replication did not become " + status, System.currentTimeMillis() < end);
        }
    }

    @Test
    public void replicationPausedOnSignOutAfterASecondSignInStaysPaused() throws Exception {
        online();
        String replicated = "/notify/events/" + InitialReplicationCompleteNotification.class.getName();
        assertTrue(request("POST " + replicated + " {\"script\":\"replicatedAgain\"}").startsWith("201"));
        signOut();
        signIn();
        awaitPull("(Active|Idle)");
        signOut();
        // Gives any notification two seconds to appear. shown() covers all output so far, so the
        // check also fails if the script ran after the earlier sign-in.
        Thread.sleep(2000);
        assertFalse(shown().contains("App notification: replicatedAgain("));
        assertTrue(pullIs("Stopped"));
        // Unsubscribes and signs in again, so later tests find a signed-in library.
        request("DELETE " + replicated);
        signIn();
    }

    @Test
    public void logoutEndsTheSessionAndClosingTheLoginPageRefusesTheSignIn() throws Exception {
        online();
        assertTrue(request("POST /auth/logout").startsWith("200"));
        assertFalse(request("GET /connectivity").contains("Authenticated"));
        assertTrue(request("GET /auth").startsWith("404"));
        FutureTask<String> refused = requestMeanwhile("POST /auth");
        await("user name:");
        // The answer is 302 while the login page is open; right after logout it was 404.
        assertTrue(request("GET /auth").startsWith("302"));
        FutureTask<String> close = requestMeanwhile("DELETE /auth");
        await("Authentication page closed");
        // Closing the page ends the pending sign-in without a 200.
        assertFalse(refused.get(60, TimeUnit.SECONDS).startsWith("200"));
        signIn();
        assertTrue(request("GET /connectivity").contains("Authenticated"));
        // The close request's answer is collected only after the new sign-in, so its 200 may
        // arrive after that sign-in completes.
        assertTrue(close.get(60, TimeUnit.SECONDS).startsWith("200"));
    }

    @Test
    public void wipeDeletesTheFilesAndTheLibraryStartsAfresh() throws Exception {
        online();
        CompletableFuture<Boolean> wiped = new CompletableFuture<>();
        // The callback completes the future with the success flag. Afterwards the files directory
        // that HostedLibrary created must be gone.
        MobileManager.instance().wipeDeviceData((success, errorMessage) -> wiped.complete(success));
        assertTrue(wiped.get(60, TimeUnit.SECONDS));
        assertFalse(host.getContext().getFilesDir().exists());
        MobileManager.instance().stop();
        // Boots again from scratch. online() handles either the offline setup page or a direct
        // start.
        online();
        assertTrue(request("GET /version").startsWith("200 {"));
    }
}
