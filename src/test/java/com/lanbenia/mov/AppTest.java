package com.lanbenia.mov;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanbenia.mov.Channels.Channel_Item;
import com.lanbenia.mov.Database.DB_Playlists;
import com.lanbenia.mov.Database.classPlaylist;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: playlists stored the way the app stores them, and the app started
 * on them.
 */
abstract class AppTest {

    /** The app's statics outlive a test; a new test starts with no activity behind them. */
    @Before
    public void forgetLastActivity() {
        MainActivity.staticContext = null;
    }

    /** Stores a playlist of the given channel titles under ID id, as the add dialog does. */
    static classPlaylist storePlaylist(long id, String title, String... channels) {
        ArrayList<Channel_Item> list = new ArrayList<>();
        for (int i = 0; i < channels.length; i++)
            list.add(new Channel_Item(id * 100 + i, id, channels[i], title, "http://127.0.0.1:1/" + id + "/" + i + ".m3u8", -1, -1, i, "0", ""));
        classPlaylist playlist = new classPlaylist(id, title, "http://127.0.0.1:1/" + id + ".m3u", (int) id, list);
        new DB_Playlists(RuntimeEnvironment.getApplication()).addPlaylist(playlist);
        return playlist;
    }

    static MainActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        return main;
    }

    /** Runs what the main thread has due within the next second (the tabs delay some work). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Runs the main thread's due work until what background threads hand it makes check hold (30 s at most). */
    static void waitFor(BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 300 && !check.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.getAsBoolean());
    }

    /** Starts, as Android would, the next activity of class type that from started. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; )
            if (intent.getComponent().getClassName().equals(type.getName()))
                return Robolectric.buildActivity(type, intent).setup().visible().get();
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    static List<String> titles(List<classPlaylist> playlists) {
        List<String> out = new ArrayList<>();
        for (classPlaylist p : playlists)
            out.add(p.Title);
        return out;
    }

    static List<String> channelTitles(List<Channel_Item> channels) {
        List<String> out = new ArrayList<>();
        for (Channel_Item c : channels)
            out.add(c.getTitle());
        return out;
    }
}
