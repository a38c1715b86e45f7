/*
 * Tests the user settings and window routes. Settings store their raw body and return it
 * unchanged; window actions are checked through the host's printed lines. The window routes
 * covered are the serious error page, the spinner state and loading a web app into the pane.
 */
package example;

import org.junit.BeforeClass;
import org.junit.Test;

import static example.HostedLibrary.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsAndWindowTest {

    @BeforeClass
    public static void boot() throws Exception {
        online();
    }

    @Test
    public void userSettingKeepsItsValueAcrossRequests() throws Exception {
        assertEquals("201 ", request("POST /usersettings/volume 42"));
        assertEquals("200 42", request("GET /usersettings/volume"));
        // The body is the JSON string "say \"hi\"", and GET must return it exactly, escapes
        // included.
        assertEquals("201 ", request("POST /usersettings/greeting \"say \\\"hi\\\"\""));
        assertEquals("200 \"say \\\"hi\\\"\"", request("GET /usersettings/greeting"));
    }

    @Test
    public void seriousErrorPageShowsTheMessageAndOffersTheRequest() throws Exception {
        assertEquals("200 ", request("POST /window/showseriouserrorpage?e=Oops&route=/version&method=GET"));
        // The query string is carried onto SeriousError.html unchanged, followed by the host's
        // "(Serious error)" title.
        await("Load URL: .*www/SeriousError.html\\?e=Oops&route=/version&method=GET \\(Serious error\\)");
    }

    @Test
    public void spinnerShowsItsMessageUntilTurnedOff() throws Exception {
        assertEquals("200 ", request("POST /window/spinner?state=on&msg=Hi"));
        await("Wait state: WaitState: waiting Message: Hi");
        assertEquals("200 {\"msg\":\"Hi\",\"state\":\"on\"}", request("GET /window/spinner"));
        // A state other than on or off is refused with 400.
        assertTrue(request("POST /window/spinner?state=maybe").startsWith("400"));
        assertEquals("200 ", request("POST /window/spinner?state=off"));
        await("Wait state: WaitState: not waiting");
    }

    @Test
    public void paneLoadsTheWebAppsStartPage() throws Exception {
        assertEquals("200 ", request("POST /window/pane?webapp=hello"));
        await("Load URL: file:.*/WebApps/hello/.*index.html");
        // A web app name that does not exist gives 404.
        assertTrue(request("POST /window/pane?webapp=no-such-app").startsWith("404"));
    }
}
