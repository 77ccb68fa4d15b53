package testsupport;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StandInServer;

/**
 * The stand-in server for tests: started once per test JVM on the port the app's API_Host names
 * (127.0.0.1:8765), with a fresh data folder. Each test takes its own user, so tests do not see
 * each other's drives.
 */
public final class StandIn {
    public static final int PORT = 8765;
    public static final String PASSWORD = "secret12";
    private static StandInServer server;
    private static final AtomicInteger users = new AtomicInteger();

    private StandIn() {}

    public static synchronized StandInServer server() {
        if (server == null) {
            // Another test JVM on this machine may hold the port for a while: wait for it.
            for (long until = System.currentTimeMillis() + 600_000; server == null; ) {
                try {
                    server = StandInServer.start(PORT, Files.createTempDirectory("standin"));
                    System.setProperty("standin.started", "true");
                } catch (java.net.BindException e) {
                    // A test with another Robolectric configuration runs in its own sandbox, with its own
                    // copy of this class: the port is then held by this JVM and will not come free.
                    if (Boolean.getBoolean("standin.started") || System.currentTimeMillis() > until) {
                        throw new IllegalStateException("port " + PORT + " is taken", e);
                    }
                    try { Thread.sleep(500); } catch (InterruptedException ie) { throw new IllegalStateException(ie); }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return server;
    }

    /** A new user on the stand-in, with password {@link #PASSWORD}; returns the user name. */
    public static String newUser() {
        String name = "user" + users.incrementAndGet() + "x" + Long.toString(System.nanoTime() % 100000, 36);
        try {
            server().addUser(name, PASSWORD);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return name;
    }

    /** The folder that holds the user's drive on the stand-in. */
    public static Path drive(String user) {
        return server().userRoot(user);
    }

    /** A request to the stand-in as another client sends it (url whole or a path; a POST when body is given): the reply's text. */
    public static String http(String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : "http://127.0.0.1:" + PORT + url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
