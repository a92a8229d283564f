/*
 * Starts a cast session on the shared CastContext, writes two parts into the mov folder on
 * external storage, and sends plain HttpURLConnection requests built by get(). The relay keeps its
 * position between requests: a part read to its end moves it to the next part, and ending the
 * session resets it. The requests therefore have to come in the order written.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Environment;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The HTTP relay on port 9093 that a connected cast device turns on (and its disconnect off): it
 * serves the vid_<n>.mp4 parts of its folder one after another, by byte range and ETag.
 */
@RunWith(RobolectricTestRunner.class)
public class RelayTest extends AppTest {

    @Test
    public void castSessionTurnsOnTheRelayThatServesThePartsByRangeAndEtagUntilItEnds() throws Exception {
        MainActivity main = startApp();
        File dir = new File(Environment.getExternalStorageDirectory(), "mov");
        dir.mkdirs();
        // Part 0 is 10 bytes and part 1 is 20, so the range arithmetic below is easy to check.
        Files.write(new File(dir, "vid_0.mp4").toPath(), "0123456789".getBytes());
        Files.write(new File(dir, "vid_1.mp4").toPath(), "abcdefghijklmnopqrst".getBytes());
        SessionManager sessions = CastContext.getSharedInstance(main).getSessionManager();
        sessions.startSessionForTest(new CastDevice("TV"));

        // bytes=2- on the 10-byte part gives 206, Content-Range 2-9/10 and a length of 10 - 2 = 8.
        HttpURLConnection part = get("bytes=2-", null);
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 2-9/10", part.getHeaderField("Content-Range"));
        assertEquals(Arrays.asList("8"), part.getHeaderFields().get("Content-Length"));
        assertEquals("23456789", new String(part.getInputStream().readAllBytes()));
        // The first part was read to its end, so the next request gets the next part, whole.
        HttpURLConnection next = get(null, null);
        assertEquals(200, next.getResponseCode());
        assertEquals("abcdefghijklmnopqrst", new String(next.getInputStream().readAllBytes()));
        // Sending back the ETag of the part just served gets 304 with no body.
        assertEquals(304, get(null, next.getHeaderField("ETag")).getResponseCode());
        // A range that ends past the part is served to the part's last byte.
        HttpURLConnection past = get("bytes=4-99", null);
        assertEquals("bytes 4-19/20", past.getHeaderField("Content-Range"));
        assertEquals(Arrays.asList("16"), past.getHeaderFields().get("Content-Length"));
        assertEquals("efghijklmnopqrst", new String(past.getInputStream().readAllBytes()));

        // The session's end turns the relay off; the next session turns it on from the first part.
        sessions.endCurrentSession(false);
        idle();
        // Nothing listens on 9093 once the session has ended, so the connection is refused.
        assertThrows(ConnectException.class, () -> get(null, null).getResponseCode());
        sessions.startSessionForTest(new CastDevice("TV"));
        // The new session starts again at part 0, whole.
        assertEquals("0123456789", new String(get(null, null).getInputStream().readAllBytes()));
    }

    static HttpURLConnection get(String range, String etag) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9093/video.flv").openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // Range and If-None-Match headers are only sent when given.
        if (range != null)
            connection.setRequestProperty("Range", range);
        if (etag != null)
            connection.setRequestProperty("If-None-Match", etag);
        return connection;
    }
}
