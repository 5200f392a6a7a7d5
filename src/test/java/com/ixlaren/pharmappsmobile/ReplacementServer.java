package com.ixlaren.pharmappsmobile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Starts the replacement backend (stubs/server/server.py) when it is not already up, and puts its
 * data back to the seed. The JVM reaches it through the hosts file and trust store that the build
 * passes in (pom.xml, surefire argLine).
 */
public final class ReplacementServer {

    private ReplacementServer() {
    }

    /**
     * Synchronized so that concurrent callers in one JVM start only one process.
     */
    public static synchronized void ensureRunning() throws Exception {
        // A server already listening is reused, whoever started it.
        if (isUp()) {
            return;
        }
        File log = new File("target/server.log");
        final Process process = new ProcessBuilder("python3", "stubs/server/server.py")
                .redirectErrorStream(true).redirectOutput(log).start();
        // Only a process started here is stopped when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls up to 300 times, 100 ms apart, plus each connect attempt of up to 200 ms.
        for (int i = 0; i < 300 && !isUp(); i++) {
            // A process that has exited fails at once instead of waiting out the loop.
            if (!process.isAlive()) {
                throw new IllegalStateException("replacement server did not start, see " + log);
            }
            Thread.sleep(100);
        }
    }

    /** Reloads the server's seed data, so each test starts from the same state. */
    public static void reset() throws Exception {
        call("Test/Reset", new JSONObject());
    }

    /** One of the server's tables as it holds it now, e.g. "devices", or "otps" (the SMS outbox). */
    public static Object table(String name) throws Exception {
        // Object, because a table can come back as a JSON object (such as "otps") or an array
        // (such as "retailers").
        return call("Test/Data", new JSONObject().put("table", name)).get("data");
    }

    /** Posts a JSON body to a path, as the app does, and returns the answer. */
    public static JSONObject call(String path, JSONObject body) throws Exception {
        // The class doc's hosts file and trust store carry this https host to the local server.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 throws, and the message names the path.
        if (connection.getResponseCode() != 200) {
            throw new IOException(path + " failed: " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    private static boolean isUp() {
        try (Socket socket = new Socket()) {
            // Port 443 is the https port the calls use; a refused or slow connect counts as down.
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
