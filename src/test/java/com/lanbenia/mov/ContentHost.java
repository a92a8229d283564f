/*
 * Keeps one content server process per JVM. start launches it with ProcessBuilder and records it
 * in the shared system properties under this class's name, retrying while the port is taken. stop
 * removes the record and ends the process. Both lock the same properties object, so two sandboxes
 * never start or stop it at once.
 */
package com.lanbenia.mov;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Starts the content stand-in (stubs/contentserver) once, as its own process on 127.0.0.1:443, for
 * the host names the app's addresses name; src/test/resources/hosts points those names here. The
 * process is kept in the system properties, which every Robolectric sandbox of the JVM shares.
 */
final class ContentHost {

    /**
     * The same Properties object across sandboxes serves as both the record and the lock.
     */
    private static final Properties JVM = System.getProperties();

    /** Waits up to 5 minutes while another test run holds the port. */
    static void start() throws Exception {
        synchronized (JVM) {
            // The loop runs until a process is recorded, and i counts the failed tries toward the
            // 300-try limit.
            for (int i = 0; JVM.get(ContentHost.class.getName()) == null; i++) {
                Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                        "contentserver.ContentServer", "src/test/resources/content", "443", "target/content.p12", "content")
                        .redirectErrorStream(true).start();
                // Only the first output line is read. Standard error is merged in, so it is either
                // the server's banner or its error.
                String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
                if (line != null && line.startsWith("content server on")) {
                    JVM.put(ContentHost.class.getName(), p);
                    Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
                } else if (i == 300 || line == null || !line.contains("BindException"))
                    throw new IllegalStateException("content server did not start: " + line);
                else
                    Thread.sleep(1000);
            }
        }
    }

    /** The hosts stop answering, as when the device is offline. */
    static void stop() throws Exception {
        synchronized (JVM) {
            Process p = (Process) JVM.remove(ContentHost.class.getName());
            if (p != null) {
                p.destroy();
                // Waiting for the exit means the process has ended before stop returns.
                p.waitFor();
            }
        }
    }
}
