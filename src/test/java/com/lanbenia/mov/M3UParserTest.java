/*
 * Feeds IO_Functions.addNewPlaylist M3U text from a temporary file or from the test HTTP server.
 * It checks the returned classPlaylist: titles and their order, an address with two sources kept
 * whole, the parent IDs and the stored source. Text that is not a playlist, and a missing file,
 * must both return null and leave the invalid-playlist toast.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanbenia.mov.Channels.Channel_Item;
import com.lanbenia.mov.Database.classPlaylist;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The M3U parser as IO_Functions.addNewPlaylist uses it, for a file and for an http address.
 */
@RunWith(RobolectricTestRunner.class)
public class M3UParserTest extends AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The text begins with a byte order mark and uses CRLF. The quoted logo and group values
     * contain commas, yet the first title must come out as News One. An EXTVLCOPT line and a blank
     * line sit between entries. The last address has no EXTINF, so its title must come from the
     * file name without the query: film.mp4.
     */
    private static final String PLAYLIST = "\uFEFF#EXTM3U\r\n"
            + "#EXTINF:-1 tvg-logo=\"http://127.0.0.1:1/a,b.png\" group-title=\"News, World\",News One\r\n"
            + "http://127.0.0.1:1/one.m3u8\r\n\r\n"
            + "#EXTVLCOPT:http-user-agent=x\r\n"
            + "#EXTINF:0,قناة\r\n"
            + "http://127.0.0.1:1/a.m3u8/@s@/http://127.0.0.1:1/b.m3u8\r\n"
            + "http://127.0.0.1:1/movies/film.mp4?token=1\r\n";

    @Test
    public void fileWithBomCrlfAndExtinfGivesChannelsInOrder() throws Exception {
        File file = folder.newFile("list.m3u");
        Files.write(file.toPath(), PLAYLIST.getBytes(StandardCharsets.UTF_8));

        classPlaylist playlist = IO_Functions.addNewPlaylist("Mine", file.getPath());

        assertEquals(Arrays.asList("News One", "قناة", "film.mp4"), channelTitles(playlist.Channels));
        // The second entry's address must keep its /@s@/ join of two sources unchanged.
        assertEquals("http://127.0.0.1:1/a.m3u8/@s@/http://127.0.0.1:1/b.m3u8", playlist.Channels.get(1).getURL());
        // Every channel must carry the playlist's own ID as its parent.
        for (Channel_Item channel : playlist.Channels)
            assertEquals(playlist.ID, channel.getID_Parent());
        assertEquals(file.getPath(), playlist.Source);
    }

    @Test
    public void httpPlaylistIsReadThroughARedirect() throws Exception {
        String url = serve(PLAYLIST);
        // The extra /old path answers 302, with no body, and a Location of /list.m3u. The parser
        // must follow it and find the three channels.
        server.createContext("/old", exchange -> {
            exchange.getResponseHeaders().add("Location", "/list.m3u");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        classPlaylist playlist = IO_Functions.addNewPlaylist("Web", url.replace("list.m3u", "old"));
        assertEquals(3, playlist.getChannelsCount());
    }

    @Test
    public void textThatIsNoPlaylistGivesNothingAndTheToast() throws Exception {
        File file = folder.newFile("page.m3u");
        Files.write(file.toPath(), "<html>\n<body>Not found</body>\n</html>\n".getBytes(StandardCharsets.UTF_8));

        // Both calls must return null. The toast is posted, so idle runs it before the latest
        // toast text is read.
        assertNull(IO_Functions.addNewPlaylist("Page", file.getPath()));
        assertNull(IO_Functions.addNewPlaylist("Missing", folder.getRoot() + "/none.m3u"));
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.io_invalid_playlist), ShadowToast.getTextOfLatestToast());
    }
}
