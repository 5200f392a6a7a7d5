package com.ixlaren.pharmappsmobile;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Starts the replacement backend (stubs/server/server.py) when it is not already up, and puts its
 * data back to the seed. The JVM reaches it through the hosts file and trust store that the build
 * passes in (pom.xml, surefire argLine).
 */
public final class ReplacementServer {

    private ReplacementServer() {
    }

    public static synchronized void ensureRunning() throws Exception {
        if (isUp()) {
            return;
        }
        File log = new File("target/server.log");
        final Process process = new ProcessBuilder("python3", "stubs/server/server.py")
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300 && !isUp(); i++) {
            if (!process.isAlive()) {
                throw new IllegalStateException("replacement server did not start, see " + log);
            }
            Thread.sleep(100);
        }
    }

    /** Reloads the server's seed data, so each test starts from the same state. */
    public static void reset() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/Test/Reset").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{}".getBytes());
        }
        if (connection.getResponseCode() != 200) {
            throw new IOException("reset failed: " + connection.getResponseCode());
        }
        connection.disconnect();
    }

    private static boolean isUp() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
