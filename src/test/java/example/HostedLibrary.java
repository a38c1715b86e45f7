package example;

import com.ge.predix.mobile.core.MobileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the library as the README's example does: the backend stand-in on a free localhost port,
 * and the example host started through MobileManager. One of each for the test JVM.
 */
public class HostedLibrary {
    /**
     * Typed into the login page. offlinePassword is public and mutable so a test that changes it
     * keeps later boots in step.
     */
    public static final String USER = "demo", PASSWORD = "demo-password";
    public static String offlinePassword = "offline-secret";
    private static final ByteArrayOutputStream screen = new ByteArrayOutputStream();
    /**
     * port is chosen once and reused after restarts. seen is the screen offset where the last
     * await match ended.
     */
    private static int port, seen;
    private static Process server;
    public static ExampleHost host;

    /** The library booted online to the starter web app. */
    public static synchronized ExampleHost online() throws Exception {
        // Each step runs only if it has not yet been done, so later calls merely start
        // MobileManager again when it is not STARTED.
        if (server == null) {
            startServer();
        }
        if (host == null) {
            File filesDir = Files.createTempDirectory("example-files").toFile();
            host = new ExampleHost("localhost:" + port, filesDir, new PrintStream(screen, true, "UTF-8"));
            MobileManager.instance().setViewInterface(host);
        }
        if (MobileManager.instance().getState() != MobileManager.PMMState.STARTED) {
            MobileManager.instance().start();
            typeLogin(PASSWORD);
            // Either the offline setup page appears, with its token in group 2, or the start page
            // loads directly; group 2 is null in the second case.
            Matcher shown = await("(Offline authentication page: .*setup.html\\?t=([^&]+))|(Load URL: file:.*index.html)");
            if (shown.group(2) != null) {
                // Sets the offline password through the token, after which the start page is
                // expected.
                request("PUT /auth/" + shown.group(2) + "/setup?p=" + offlinePassword);
                await("Load URL: file:.*index.html");
            }
            awaitState(MobileManager.PMMState.STARTED);
        }
        return host;
    }

    /** Answers the login page as a person does, who takes longer than the connection status cache. */
    public static void typeLogin(String password) throws Exception {
        await("user name:");
        Thread.sleep(1500);
        // The user name goes first and then the password, matching the order in which the login
        // page asks.
        host.answers.put(USER);
        host.answers.put(password);
    }

    /** Sends a request that may wait for what the person does meanwhile. */
    public static FutureTask<String> requestMeanwhile(String line) {
        // Runs the request on its own thread so the caller can meanwhile await pages and queue
        // answers. request() waits up to 60 s for the result.
        FutureTask<String> answer = new FutureTask<>(() -> host.request(line));
        new Thread(answer).start();
        return answer;
    }

    public static String request(String line) throws Exception {
        return requestMeanwhile(line).get(60, TimeUnit.SECONDS);
    }

    /** What the host has shown so far. */
    public static String shown() {
        // ByteArrayOutputStream's methods synchronize on the stream, so holding its lock keeps
        // host writes out while the bytes are copied.
        synchronized (screen) {
            return new String(screen.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Waits for what the host shows next, after what earlier calls have seen. */
    public static Matcher await(String pattern) throws Exception {
        Pattern regex = Pattern.compile(pattern);
        // Polls every 100 ms for up to 60 s, searching the whole output from seen onward. Text
        // that an earlier await matched cannot satisfy a later one; for example, after a match
        // that ended at offset 120, the next search starts at 120.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            Matcher matcher = regex.matcher(shown());
            if (matcher.find(seen)) {
                seen = matcher.end();
                return matcher;
            }
        }
        throw new AssertionError("The host did not show " + pattern);
    }

    public static void awaitState(MobileManager.PMMState state) throws Exception {
        // Checks the state before the deadline, so a state already reached returns at once.
        for (long end = System.currentTimeMillis() + 60000; MobileManager.instance().getState() != state; Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("MobileManager stayed " + MobileManager.instance().getState());
            }
        }
    }

    public static synchronized void startServer() throws Exception {
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        File log = new File("target/server.log");
        server = new ProcessBuilder("bash", "stubs/server/start", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(log).start();
        // Polls the log every 200 ms for "listening" for up to 120 s. It fails early if the
        // process has exited, and reports the log.
        for (long end = System.currentTimeMillis() + 120000; !new String(Files.readAllBytes(log.toPath())).contains("listening"); Thread.sleep(200)) {
            if (!server.isAlive() || System.currentTimeMillis() > end) {
                throw new AssertionError("The backend stand-in did not start: " + new String(Files.readAllBytes(log.toPath())));
            }
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    }

    public static synchronized void stopServer() throws Exception {
        server.destroy();
        // Waits for the process to end. Clearing server lets online() start it again.
        server.waitFor();
        server = null;
    }
}
