package com.lanbenia.mov;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the content stand-in (stubs/contentserver) once, as its own process on 127.0.0.1:443, for
 * the host names the app's addresses name; src/test/resources/hosts points those names here.
 */
final class ContentHost {

    private static Process server;

    static synchronized void start() throws Exception {
        if (server != null)
            return;
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "contentserver.ContentServer", "src/test/resources/content", "443", "target/content.p12", "content")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.startsWith("content server on"))
            throw new IllegalStateException("content server did not start: " + line);
    }
}
