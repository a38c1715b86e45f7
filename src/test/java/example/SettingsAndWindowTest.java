package example;

import org.junit.BeforeClass;
import org.junit.Test;

import static example.HostedLibrary.*;
import static org.junit.Assert.assertEquals;

public class SettingsAndWindowTest {

    @BeforeClass
    public static void boot() throws Exception {
        online();
    }

    @Test
    public void userSettingKeepsItsValueAcrossRequests() throws Exception {
        assertEquals("201 ", request("POST /usersettings/volume 42"));
        assertEquals("200 42", request("GET /usersettings/volume"));
    }

    @Test
    public void seriousErrorPageShowsTheMessageAndOffersTheRequest() throws Exception {
        assertEquals("200 ", request("POST /window/showseriouserrorpage?e=Oops&route=/version&method=GET"));
        await("Load URL: .*www/SeriousError.html\\?e=Oops&route=/version&method=GET \\(Serious error\\)");
    }
}
