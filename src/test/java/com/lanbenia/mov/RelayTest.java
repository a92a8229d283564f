package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The HTTP relay on port 9093 that a connected cast device turns on: it serves the vid_<n>.mp4
 * parts of its folder one after another, by byte range and ETag.
 */
@RunWith(RobolectricTestRunner.class)
public class RelayTest extends AppTest {

    @Test
    public void castSessionTurnsOnTheRelayThatServesThePartsByRangeAndEtag() throws Exception {
        MainActivity main = startApp();
        File dir = new File(Environment.getExternalStorageDirectory(), "mov");
        dir.mkdirs();
        Files.write(new File(dir, "vid_0.mp4").toPath(), "0123456789".getBytes());
        Files.write(new File(dir, "vid_1.mp4").toPath(), "abcdefghijklmnopqrst".getBytes());
        CastContext.getSharedInstance(main).getSessionManager().startSessionForTest(new CastDevice("TV"));

        HttpURLConnection part = get("bytes=2-", null);
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 2-9/10", part.getHeaderField("Content-Range"));
        assertEquals(Arrays.asList("8"), part.getHeaderFields().get("Content-Length"));
        assertEquals("23456789", new String(part.getInputStream().readAllBytes()));
        // The first part was read to its end, so the next request gets the next part, whole.
        HttpURLConnection next = get(null, null);
        assertEquals(200, next.getResponseCode());
        assertEquals("abcdefghijklmnopqrst", new String(next.getInputStream().readAllBytes()));
        assertEquals(304, get(null, next.getHeaderField("ETag")).getResponseCode());
    }

    static HttpURLConnection get(String range, String etag) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9093/video.flv").openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (range != null)
            connection.setRequestProperty("Range", range);
        if (etag != null)
            connection.setRequestProperty("If-None-Match", etag);
        return connection;
    }
}
