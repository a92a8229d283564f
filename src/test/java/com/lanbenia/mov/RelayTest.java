package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.lanbenia.mov.Server.MediaRecording;
import com.lanbenia.mov.Server.ServerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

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

        ServiceController<ServerService> service = Robolectric.buildService(ServerService.class).create();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(MediaRecording.class.getName(), app.getNextStartedService().getComponent().getClassName());
        service.destroy();
        assertEquals(MediaRecording.class.getName(), app.getNextStoppedService().getComponent().getClassName());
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
