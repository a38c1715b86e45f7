/*
 * Tests smaller routes of the booted library. It covers the signed-in user record, connectivity
 * under 200 parallel requests, a CORS preflight over HttpURLConnection, log entries handed to the
 * logger, and opening a URL through the window view. Most checks compare the "status body" answer
 * line; openurl is checked on the host's screen.
 */
package example;

import com.ge.predix.mobile.logging.DefaultLogger;
import com.ge.predix.mobile.logging.PredixSDKLogger;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static example.HostedLibrary.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SmallServicesTest {

    @BeforeClass
    public static void boot() throws Exception {
        online();
    }

    @Test
    public void userIsTheSignedInUserAndKeepsWhatIsStored() throws Exception {
        String user = request("GET /user");
        assertTrue(user, user.startsWith("200 {") && user.contains("\"name\":\"demo\""));
        // substring(4) strips the "200 " prefix to parse the user JSON, then posts the whole
        // object back with "team" added.
        assertEquals("201 ", request("POST /user " + new JSONObject(user.substring(4)).put("team", "blue")));
        assertEquals("200 blue", request("GET /user/team"));
        assertTrue(request("GET /user/no-such-element").startsWith("404"));
        // An empty object is refused with 400.
        assertTrue(request("POST /user {}").startsWith("400"));
    }

    @Test
    public void connectivityIsAuthenticatedAndOnlineForEachOfManyRequestsAtOnce() throws Exception {
        List<FutureTask<String>> answers = new ArrayList<>();
        // Each request runs on its own thread, so up to 200 are in flight at once, and every
        // answer must report both Authenticated and Online.
        for (int i = 0; i < 200; i++) {
            answers.add(requestMeanwhile("GET /connectivity"));
        }
        for (FutureTask<String> answer : answers) {
            String status = answer.get(60, TimeUnit.SECONDS);
            assertTrue(status, status.startsWith("200 [") && status.contains("\"Authenticated\"") && status.contains("\"Online\""));
        }
    }

    @Test
    public void corsPreflightIsAnsweredWithItsStatusLine() throws Exception {
        HttpURLConnection preflight = (HttpURLConnection) new URL("http://pmapi/version").openConnection();
        preflight.setRequestMethod("OPTIONS");
        // HttpURLConnection keeps the status line under the null header key, so this checks the
        // exact line returned for OPTIONS.
        assertEquals(Collections.singletonList("HTTP/1.1 200 OK"), preflight.getHeaderFields().get(null));
    }

    @Test
    public void logHandsTheEntryToTheLogger() throws Exception {
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        // Swaps in a logger that writes to a buffer. The finally block clears it again even if an
        // assertion fails.
        PredixSDKLogger.setLogger(new DefaultLogger(new PrintStream(logged, true)));
        try {
            assertEquals("201 ", request("PUT /log {\"log\":\"from the web app\",\"level\":\"error\"}"));
            // An entry without "log" is refused with 400.
            assertTrue(request("PUT /log {\"level\":\"error\"}").startsWith("400"));
        } finally {
            PredixSDKLogger.setLogger(null);
        }
        assertTrue(logged.toString(), logged.toString().contains("from the web app"));
    }

    @Test
    public void openURLHandsTheURIToTheWindowView() throws Exception {
        assertEquals("200 ", request("POST /openurl {\"url\":\"mailto:someone@example.com\"}"));
        await("Open URL: mailto:someone@example.com");
        // The URL must be given under "url"; a "link" field gets 400.
        assertTrue(request("POST /openurl {\"link\":\"mailto:someone@example.com\"}").startsWith("400"));
    }
}
