package example;

import com.couchbase.lite.NetworkReachabilityManager;
import com.couchbase.lite.storage.SQLiteStorageEngineFactory;
import com.ge.predix.mobile.core.AuthHandler;
import com.ge.predix.mobile.core.AuthHandlerCallback;
import com.ge.predix.mobile.core.MobileManager;
import com.ge.predix.mobile.core.OpenURLService;
import com.ge.predix.mobile.core.PredixMobileConfiguration;
import com.ge.predix.mobile.core.ViewInterface;
import com.ge.predix.mobile.core.WipeDeviceDataCallback;
import com.ge.predix.mobile.enums.WaitState;
import com.ge.predix.mobile.platform.CustomSchemeHandler;
import com.ge.predix.mobile.platform.PlatformContext;
import com.ge.predix.mobile.platform.WaitStateModel;
import com.ge.predix.mobile.platform.WindowView;
import com.ge.predix.mobile.services.OrientationDetectionService;
import com.ge.predix.mobile.services.ProximitySensorService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import stubs.DeviceStandIns;
import stubs.JdbcSQLiteStorageEngineFactory;

/**
 * The host's part, as a container with a web view does it: hands the library a ViewInterface,
 * starts it, and opens PM-API requests typed as "METHOD /path [json body]" through java.net.URL.
 * "proximity {json}" and "orientation {json}" are new sensor readings; "wipe" wipes the device data.
 * Usage: ExampleHost SERVER_HOST:PORT FILES_FOLDER
 */
public class ExampleHost implements ViewInterface {

    /**
     * Holds console lines that answer questions. run puts lines into it only while
     * waitingForAnswer is set, and ask takes one line per question.
     */
    final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /**
     * Set by ask for as long as it blocks on answers. It is volatile because ask runs on request
     * or login threads while run reads it on the console thread.
     */
    private volatile boolean waitingForAnswer;
    /**
     * Thread of the latest login page, kept so hideAuthenticationUI can interrupt it while it
     * waits for typed answers.
     */
    private volatile Thread loginPage;
    private final String serverHostname;
    private final File filesDir;
    private final PrintStream out;

    public ExampleHost(String serverHostname, File filesDir, PrintStream out) {
        this.serverHostname = serverHostname;
        this.filesDir = filesDir;
        this.out = out;
        // Static configuration, set here before main calls start, so these three services are in
        // the list when the library boots.
        PredixMobileConfiguration.additionalBootServicesToRegister =
                Arrays.<Class>asList(OpenURLService.class, ProximitySensorService.class, OrientationDetectionService.class);
        // Questions that DeviceStandIns puts to a person are printed and answered from the console
        // through ask.
        DeviceStandIns.person = this::ask;
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost(args[0], new File(args[1]), System.out);
        MobileManager.instance().setViewInterface(host);
        MobileManager.instance().start();
        host.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        // Ends the process once standard input closes, even if request or login threads are still
        // blocked.
        System.exit(0);
    }

    /**
     * Each typed line answers a pending question of the login page, or is a request, answered when done.
     */
    void run(BufferedReader console) throws Exception {
        for (String line; (line = console.readLine()) != null; ) {
            // While a question is pending, every line is taken as its answer, even one that looks
            // like a request or is empty.
            if (waitingForAnswer) {
                answers.put(line);
            } else if (line.trim().equals("wipe")) {
                MobileManager.instance().wipeDeviceData(new WipeDeviceDataCallback() {
                    public void onComplete(boolean success, String errorMessage) {
                        out.println("wipe: " + success + (errorMessage == null ? "" : " " + errorMessage));
                    }
                });
            } else if (line.startsWith("proximity ")) {
                DeviceStandIns.proximity(new JSONObject(line.substring("proximity ".length())));
            } else if (line.startsWith("orientation ")) {
                DeviceStandIns.orientation(new JSONObject(line.substring("orientation ".length())));
            } else if (!line.trim().isEmpty()) {
                final String request = line;
                // a request such as POST /boot/restart waits for a login typed meanwhile
                new Thread(new Runnable() {
                    public void run() {
                        // Errors are printed as the exception instead of a status line. For
                        // example, a one-word line has no path part and throws here.
                        try {
                            out.println(request(request));
                        } catch (Exception e) {
                            out.println(e);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Prints the question and blocks the calling thread until the console thread hands over the
     * next line. An interrupt while waiting throws InterruptedException. The flag is cleared
     * either way, so later lines go back to being commands.
     */
    String ask(String question) throws InterruptedException {
        out.println(question);
        waitingForAnswer = true;
        try {
            return answers.take();
        } finally {
            waitingForAnswer = false;
        }
    }

    /**
     * Opens "METHOD /path [json body]" as http://pmapi/path and answers "status body".
     */
    public String request(String line) throws IOException {
        // Splits into at most three parts, so the JSON body may contain spaces: POST
        // /db/~/replication {"url": "x"} gives method POST, path /db/~/replication and the whole
        // JSON as the body.
        String[] parts = line.trim().split(" ", 3);
        HttpURLConnection connection = (HttpURLConnection) new URL("http://pmapi" + parts[1]).openConnection();
        connection.setRequestMethod(parts[0]);
        // Only a line with a third part opens an output stream and writes a body.
        if (parts.length > 2) {
            connection.setDoOutput(true);
            try (OutputStream body = connection.getOutputStream()) {
                body.write(parts[2].getBytes(StandardCharsets.UTF_8));
            }
        }
        // The answer is the status code, a space, then the whole body, e.g. 200 followed by the
        // JSON.
        return connection.getResponseCode() + " " + read(connection.getInputStream());
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and closes it afterwards.
     */
    private static String read(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            StringBuilder text = new StringBuilder();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
            }
            return text.toString();
        }
    }

    /**
     * Supplied through getContext, which returns this same instance on every call. A
     * NetworkReachabilityManager set on it therefore replaces the always-online default for later
     * callers.
     */
    private final PlatformContext context = new PlatformContext() {
        // a desktop on a network: replication always may run
        private NetworkReachabilityManager reachabilityManager = new NetworkReachabilityManager() {
            public void startListening() {}
            public void stopListening() {}
            public boolean isOnline() { return true; }
        };

        public File getFilesDir() { return filesDir; }
        public File getTempDir() { return new File(System.getProperty("java.io.tmpdir")); }
        public void setNetworkReachabilityManager(NetworkReachabilityManager manager) { reachabilityManager = manager; }
        public NetworkReachabilityManager getNetworkReachabilityManager() { return reachabilityManager; }
        // Builds a new factory on each call.
        public SQLiteStorageEngineFactory getSQLiteStorageEngineFactory() { return new JdbcSQLiteStorageEngineFactory(); }
        public String getUserAgent() { return "ExampleHost"; }
    };

    @Override
    public PlatformContext getContext() {
        return context;
    }

    @Override
    public Map<String, Object> getDefaultPreferences() {
        // Builds a new map on each call. The endpoint is the SERVER_HOST:PORT argument. The
        // logging level comes from the logging_level system property, e.g. -Dlogging_level=debug,
        // or is error when unset.
        Map<String, Object> preferences = new HashMap<>();
        preferences.put(PredixMobileConfiguration.serverEndpointConfigKey, serverHostname);
        preferences.put(PredixMobileConfiguration.loggingLevelConfigKey, System.getProperty("logging_level", "error"));
        return preferences;
    }

    /**
     * Acts as the web view of the login page: posts the typed user name and password as its form
     * does, and hands the redirect back. An offline authentication page is answered by typing its
     * PUT /auth/{token}/... request.
     */
    @Override
    public AuthHandler getAuthHandler() {
        return new AuthHandler() {
            public void showAuthenticationUI(final String url, final AuthHandlerCallback callback) {
                // A file URL is a local offline page: nothing is posted, its title is shown, and
                // the user types the PUT request it needs.
                if (url.startsWith("file:")) {
                    out.println("Offline authentication page: " + url + " (" + title(url) + ")");
                    return;
                }
                // The page runs on its own thread because ask blocks until the console thread
                // receives the answers.
                loginPage = new Thread(new Runnable() {
                    public void run() {
                        try {
                            out.println("Login page: " + url);
                            // Both answers are URL-encoded, so a password such as a&b is sent as
                            // a%26b and cannot split the form.
                            String form = "username=" + URLEncoder.encode(ask("user name:"), "UTF-8")
                                    + "&password=" + URLEncoder.encode(ask("password:"), "UTF-8");
                            HttpURLConnection login = (HttpURLConnection) new URL(url).openConnection();
                            // Redirects are not followed, so the Location of the login answer can
                            // be read and handed to the callback.
                            login.setInstanceFollowRedirects(false);
                            login.setRequestMethod("POST");
                            login.setDoOutput(true);
                            login.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            login.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
                            int status = login.getResponseCode();
                            String location = login.getHeaderField("Location");
                            // A missing redirect, or one the callback does not accept as the
                            // authentication redirect, counts as refused and is reported with the
                            // status, e.g. Login refused: 200.
                            if (location == null || !callback.urlIsAuthenticateRedirect(location)) {
                                callback.authenticationEncounteredError("Login refused: " + status);
                            }
                        } catch (InterruptedException closed) {
                            // the library closed the page while it asked
                        } catch (Exception e) {
                            callback.authenticationEncounteredError(e.toString());
                        }
                    }
                });
                loginPage.start();
            }

            public void hideAuthenticationUI() {
                // A thread never interrupts itself here. Interrupting the page during ask lands in
                // its InterruptedException catch and ends it without reporting an error.
                if (loginPage != null && loginPage != Thread.currentThread()) {
                    loginPage.interrupt();
                }
                out.println("Authentication page closed");
            }
        };
    }

    @Override
    public WindowView getWindowView() {
        // Each call builds a new view with its own wait state, starting as NotWaiting with an
        // empty message.
        return new WindowView() {
            private WaitStateModel waitState = new WaitStateModel(WaitState.NotWaiting, "");

            public WaitStateModel waitState() { return waitState; }

            public void updateWaitState(WaitStateModel state) {
                waitState = state;
                out.println("Wait state: " + state);
            }

            public CustomSchemeHandler customSchemeHandler() {
                return new CustomSchemeHandler() {
                    // Claims every non-null URI; opening one only prints it.
                    public boolean canHandleURLScheme(URI url) { return url != null; }
                    public void openURLScheme(URI url) { out.println("Open URL: " + url); }
                };
            }

            public void receiveAppNotification(String script) {
                out.println("App notification: " + script);
            }

            public void showDialog(String title, String body, String okButtonLabel) {
                out.println("Dialog: " + title + ": " + body + " [" + okButtonLabel + "]");
            }

            public void loadURL(String url, Map headers) {
                // File URLs also show the title of the page they load.
                out.println("Load URL: " + url + (url.startsWith("file:") ? " (" + title(url) + ")" : ""));
            }
        };
    }

    /**
     * Reads the file behind a file URL and returns the text of its first title element, or an
     * empty string when there is none. Because . does not match line breaks, a title spread over
     * several lines also gives an empty string. A read error, including a malformed URL, is
     * returned as its text rather than thrown.
     */
    private static String title(String fileURL) {
        try {
            String page = new String(Files.readAllBytes(Paths.get(new URL(fileURL).getPath())), StandardCharsets.UTF_8);
            Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(page);
            return title.find() ? title.group(1) : "";
        } catch (IOException e) {
            return e.toString();
        }
    }
}
