package example;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static example.HostedLibrary.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DBServiceTest {

    @BeforeClass
    public static void boot() throws Exception {
        online();
    }

    private static void assertStarts(String expected, String actual) {
        assertTrue(actual, actual.startsWith(expected));
    }

    @Test
    public void replicationStatusAndReplicatedDocuments() throws Exception {
        String status = request("GET /db/~/replication");
        assertStarts("200 {", status);
        assertTrue(status, status.contains("\"pull\"") && status.contains("\"push\""));
        assertStarts("200 {", request("GET /db/pm/document/app-Sample_1_0"));
        // Reading through "~" must give the full document content, here its "starter" field.
        assertTrue(request("GET /db/~/document/app-Sample_1_0").contains("\"starter\":\"hello\""));
        String webApps = request("GET /db/~/type/webapp");
        assertTrue(webApps, webApps.startsWith("200 [") && webApps.contains("webapp-hello_1_0") && webApps.contains("webapp-offline_1_0"));
    }

    @Test
    public void documentsWrittenThroughCdbAreReadThroughDbWithAttachments() throws Exception {
        assertStarts("201", request("PUT /cdb/~/note-1 {\"type\":\"note\",\"text\":\"hi\"}"));
        assertTrue(request("GET /db/~/document/note-1").contains("\"text\":\"hi\""));
        File file = File.createTempFile("note", ".txt");
        Files.write(file.toPath(), "attached".getBytes("UTF-8"));
        // The attachment is given as the file: URI of a temporary file together with a content
        // type and a name. The later GET reports an attachments_path directory that holds the file
        // under that name.
        assertStarts("200", request("POST /db/~/attachments/note-1 [{\"url\":\"" + file.toURI() + "\",\"contenttype\":\"text/plain\",\"name\":\"note.txt\"}]"));
        String attachments = request("GET /db/~/attachments/note-1");
        assertStarts("200 {", attachments);
        // Pulls out the attachments_path value. If the key were absent, replaceAll would leave the
        // whole answer, and the file lookup below would fail.
        String path = attachments.replaceAll(".*\"attachments_path\":\"([^\"]*)\".*", "$1");
        assertEquals("attached", new String(Files.readAllBytes(new File(path, "note.txt").toPath()), "UTF-8"));
    }

    @Test
    public void unknownDocumentOrDatabaseIs404AndMissingReplicationURLIs400() throws Exception {
        assertStarts("404", request("GET /db/~/document/no-such-document"));
        // An unknown database name "other" gives 404 both for a document and for its replication
        // status.
        assertStarts("404", request("GET /db/other/document/app-Sample_1_0"));
        assertStarts("404", request("GET /db/other/replication"));
        // A replication POST whose body carries no URL is refused with 400.
        assertStarts("400", request("POST /db/~/replication?wait=false {}"));
    }
}
