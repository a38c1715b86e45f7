/*
 * Boots the hosted library online and checks that GET /version answers 200 with a JSON object
 * naming the SDK version.
 */
package example;

import org.junit.Test;

import static example.HostedLibrary.*;
import static org.junit.Assert.assertTrue;

public class BootTest {

    @Test
    public void onlineBootLoadsTheStarterWebAppAndAnswersRequests() throws Exception {
        online();
        String version = request("GET /version");
        assertTrue(version, version.startsWith("200 {") && version.contains("\"predix_mobile_sdk_version\""));
    }
}
