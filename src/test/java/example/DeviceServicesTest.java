package example;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.DeviceStandIns;

import static example.HostedLibrary.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DeviceServicesTest {

    @BeforeClass
    public static void boot() throws Exception {
        online();
    }

    /** What the person at the device answers the fingerprint reader next. */
    private static void personAnswers(String answer) throws Exception {
        // Each queued answer is taken by the next prompt, so the put calls must match the order
        // and number of the questions the requests ask.
        host.answers.put(answer);
    }

    @Test
    public void touchIdIsSupportedAndValidatesTheOwnerFromTheAnswer() throws Exception {
        assertEquals("200 {\"supported\":\"true\"}", request("GET /touchid"));
        personAnswers("yes");
        assertTrue(request("GET /touchid/validate?prompt=Hi").contains("\"owner\":\"true\""));
        personAnswers("no");
        assertTrue(request("GET /touchid/validate?prompt=Hi").contains("\"owner\":\"false\""));
        personAnswers("yes");
        // An empty prompt still leads to a validation that reads the queued answer.
        assertTrue(request("GET /touchid/validate?prompt=").contains("\"owner\":\"true\""));
    }

    @Test
    public void secureStorageKeepsValuesAndShowsPromptedOnesOnlyToTheOwner() throws Exception {
        assertTrue(request("POST /secstorage {\"key\":\"pin\",\"value\":\"1234\"}").startsWith("201"));
        assertEquals("200 {\"value\":\"1234\"}", request("GET /secstorage/pin"));
        assertTrue(request("GET /secstorage/no-such-key").startsWith("404"));
        // Storing with promptToRead makes each later read of "card" ask the owner, so each such
        // GET below is preceded by one queued answer. "pin" was stored without it and needs none.
        assertTrue(request("POST /secstorage {\"key\":\"card\",\"value\":\"4321\",\"promptToRead\":\"Show card\"}").startsWith("201"));
        personAnswers("no");
        // When the owner check is refused, the stored value must not appear anywhere in the
        // answer.
        assertFalse(request("GET /secstorage/card").contains("4321"));
        personAnswers("yes");
        assertTrue(request("GET /secstorage/card").contains("\"value\":\"4321\""));
        personAnswers("yes");
        assertTrue(request("GET /secstorage/card?prompt=").contains("\"value\":\"4321\""));
    }

    @Test
    public void proximityReadingsReachRequestsAndSubscribedScripts() throws Exception {
        // The reading is set before the GET so the request returns exactly this value.
        DeviceStandIns.proximity(new JSONObject().put("proximity", "far"));
        assertEquals("200 {\"proximity\":\"far\"}", request("GET /proximity"));
        assertTrue(request("POST /proximity {\"script\":\"proximityChanged\"}").startsWith("200"));
        // After the subscription, a new reading is posted as a notification, and the host shows
        // the script called with the reading as its argument.
        DeviceStandIns.proximity(new JSONObject().put("proximity", "near"));
        await("App notification: proximityChanged\\(\\{\"proximity\":\"near\"\\}\\);");
    }

    @Test
    public void orientationReadingsReachRequestsAndSubscribedScripts() throws Exception {
        DeviceStandIns.orientation(new JSONObject().put("orientation", "portrait"));
        assertEquals("200 {\"orientation\":\"portrait\"}", request("GET /orientation"));
        assertTrue(request("POST /orientation {\"script\":\"turned\"}").startsWith("200"));
        DeviceStandIns.orientation(new JSONObject().put("orientation", "landscape"));
        await("App notification: turned\\(\\{\"orientation\":\"landscape\"\\}\\);");
    }
}
