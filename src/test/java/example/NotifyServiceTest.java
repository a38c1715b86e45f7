/*
 * Tests the notify routes: notifications scheduled for a time, listed and cancelled, rejected bad
 * dates, a script subscribed to one document's changes, and named event subscriptions. Delivered
 * notifications appear on the host as "App notification: script(payload)" lines, which the tests
 * await in the order they are due.
 */
package example;

import org.junit.BeforeClass;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static example.HostedLibrary.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotifyServiceTest {

    @BeforeClass
    public static void boot() throws Exception {
        online();
    }

    private static String inSeconds(int seconds) {
        // Formats the current time plus the given seconds with a zone offset. The long
        // multiplication keeps large second counts from overflowing int.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(new Date(System.currentTimeMillis() + seconds * 1000L));
    }

    @Test
    public void scheduledNotificationRunsItsScriptAtItsTimeAndCanBeCancelled() throws Exception {
        String due = request("POST /notify/attime {\"date\":\"" + inSeconds(3) + "\",\"prompt\":\"Due\",\"script\":\"dueAlarm\"}");
        // Here the script is a full call, "paid({});", rather than a bare name, and the awaited
        // line still shows paid called with the payload. The "$" checks that the prompt passes
        // through literally.
        request("POST /notify/attime {\"date\":\"" + inSeconds(5) + "\",\"prompt\":\"Pay $5\",\"script\":\"paid({});\"}");
        String later = request("POST /notify/attime {\"date\":\"" + inSeconds(3600) + "\",\"prompt\":\"Later\",\"script\":\"laterAlarm\"}");
        assertTrue(due, due.startsWith("201 [") && due.contains("\"notificationId\""));
        // Takes notificationId from the answer, which the test expects to be a JSON array.
        String laterId = later.replaceAll(".*\"notificationId\":\"([^\"]+)\".*", "$1");
        assertTrue(request("GET /notify/attime").contains(laterId));
        assertTrue(request("DELETE /notify/attime/" + laterId).startsWith("200"));
        assertFalse(request("GET /notify/attime").contains(laterId));
        // The 3-second notification is awaited before the 5-second one, because the shared cursor
        // only moves forward.
        await("App notification: dueAlarm\\(\\{.*\"prompt\":\"Due\"");
        await("App notification: paid\\(\\{.*\"prompt\":\"Pay \\$5\"");
    }

    @Test
    public void unknownIdIs404AndBadDateIs400() throws Exception {
        assertTrue(request("DELETE /notify/attime/no-such-id").startsWith("404"));
        assertTrue(request("POST /notify/attime {\"date\":\"tomorrow\",\"prompt\":\"Hi\",\"script\":\"x\"}").startsWith("400"));
    }

    @Test
    public void documentChangeRunsTheSubscribedScriptOnce() throws Exception {
        String created = request("PUT /cdb/~/watched {\"n\":1}");
        // The revision from the create answer is needed for the update below.
        String rev = created.replaceAll(".*\"rev\":\"([^\"]+)\".*", "$1");
        assertTrue(request("POST /notify/events/DocumentChangedNotification/watched {\"script\":\"watchedChanged\"}").startsWith("201"));
        request("PUT /cdb/~/watched {\"n\":2,\"_rev\":\"" + rev + "\"}");
        await("App notification: watchedChanged\\(");
        Thread.sleep(2000);
        // Counts occurrences: with limit -1, split keeps trailing empty parts, so the number of
        // parts minus one equals the number of matches. For example, "xAy" split on "A" gives 2
        // parts, which means 1 match.
        assertEquals(1, shown().split("App notification: watchedChanged\\(", -1).length - 1);
    }

    @Test
    public void namedEventIsListedUntilUnsubscribed() throws Exception {
        assertTrue(request("POST /notify/events/SyncDone {\"script\":\"syncDone\"}").startsWith("201"));
        assertTrue(request("GET /notify/events").contains("\"SyncDone\":\"syncDone\""));
        assertTrue(request("GET /notify/events/SyncDone").startsWith("200"));
        assertTrue(request("DELETE /notify/events/SyncDone").startsWith("200"));
        assertTrue(request("GET /notify/events/SyncDone").startsWith("404"));
        // A subscription body without "script" is refused with 400.
        assertTrue(request("POST /notify/events/SyncDone {\"prompt\":\"Hi\"}").startsWith("400"));
    }
}
