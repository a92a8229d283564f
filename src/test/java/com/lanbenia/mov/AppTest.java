/*
 * Base class for the Robolectric tests. Before each test it resets the app's static state, and
 * after each test it stops the local HTTP server. Its helpers seed the playlist database the way
 * the app does and start MainActivity, optionally as a returning user with storage permissions.
 * Others drive tabs, list rows, dialogs and follow-on activities. Most helpers end with idle so
 * posted UI work runs before the next step. serve and its handler share the static served, which
 * is read on every request.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lanbenia.mov.Channels.Channel_Item;
import com.lanbenia.mov.Database.DB_Playlists;
import com.lanbenia.mov.Database.classPlaylist;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: playlists stored the way the app stores them, and the app started
 * on them.
 */
abstract class AppTest {

    /**
     * Indexed by showTab: 0 playlists, 1 channels, 2 now playing, 3 favourites, 4 recent.
     */
    private static final int[] TABS = {R.id.navigation_menuitem_playlists, R.id.navigation_menuitem_channels,
            R.id.navigation_menuitem_nowplaying, R.id.navigation_menuitem_favorits, R.id.navigation_menuitem_recent};
    /**
     * At most one server per test; stopServer stops it and clears the field.
     */
    static HttpServer server;
    /** What serve's address answers with; a test may change it between requests. */
    static String served;

    /** The app's statics outlive a test; a new test starts with no activity, play or selection. */
    @Before
    public void forgetLastActivity() {
        MainActivity.staticContext = null;
        IO_Functions.nowPlaying_Channel = null;
        IO_Functions.selected_ChannelItem = null;
        IO_Functions.isMultiselect_tab1 = false;
        // Cleared in place, so IO_Functions keeps the same list instance.
        IO_Functions.multiselect_list_PlaylistsItems.clear();
    }

    @After
    public void stopServer() {
        // Null when the test never called serve; stop(0) does not wait for open exchanges.
        if (server != null)
            server.stop(0);
        server = null;
    }

    /**
     * Stores a playlist of the given channel titles under ID id, as the add dialog does. A title
     * that is a URL is also the channel's stream.
     */
    static classPlaylist storePlaylist(long id, String title, String... channels) {
        ArrayList<Channel_Item> list = new ArrayList<>();
        for (int i = 0; i < channels.length; i++)
            list.add(new Channel_Item(id * 100 + i, id, channels[i], title, channels[i].startsWith("http") ? channels[i] : "http://127.0.0.1:1/" + id + "/" + i + ".m3u8", -1, -1, i, "0", ""));
        classPlaylist playlist = new classPlaylist(id, title, "http://127.0.0.1:1/" + id + ".m3u", (int) id, list);
        // Written through the app's own DB_Playlists, so the app reads it back on its next load.
        new DB_Playlists(RuntimeEnvironment.getApplication()).addPlaylist(playlist);
        return playlist;
    }

    /** Stores a channel's favourite position and history rank (-1: none), as the tabs do. */
    static void mark(Channel_Item channel, int favorite, int recent) {
        channel.setFavorite(favorite);
        channel.setRecent(recent);
        new DB_Playlists(RuntimeEnvironment.getApplication()).editChannel(channel);
    }

    static MainActivity startApp() {
        // setup runs create, start and resume; idle then runs the work the tabs post with a delay.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        return main;
    }

    /** Starts the app for a user who has seen the tour and lets it read the storage. */
    static MainActivity startToured() {
        // Set before startApp so MainActivity reads it while being created.
        IO_Functions.mPreferences.setPreference_StartTour(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return startApp();
    }

    /** Runs what the main thread has due within the next second (the tabs delay some work). */
    static void idle() {
        // Moves the looper's virtual clock, not real time, and runs each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** The next activity of that class the app started, passing over the others; null if none. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent;
        // Consumes the queue: intents passed over are gone for later calls.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()))
                return intent;
        return null;
    }

    /** Opens Settings from the menu, then the screen under the given header; returns its list. */
    static ListView settings(MainActivity main, int header) {
        // The menu click only queues the SettingsActivity intent; the activity is built here from
        // it.
        shadowOf(main).clickMenuItem(R.id.main_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started(main, SettingsActivity.class)).setup().visible().get();
        // header is the row position in the settings header list; the backup tests use 3.
        shadowOf(settings.getListView()).performItemClick(header);
        idle();
        // Takes the first fragment as the opened screen and returns its android.R.id.list.
        return settings.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
    }

    /** Lets the app's worker threads run until done holds, for at most five seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 50 ms give about five seconds of real time, each also idling one virtual
        // second. It returns silently when time runs out, so the caller must assert.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Serves text at the returned address on 127.0.0.1 until the test ends. */
    static String serve(String text) throws IOException {
        served = text;
        // Port 0 makes the system pick a free port; backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Read at request time, so a new value of served applies to the next request.
            byte[] body = served.getBytes(StandardCharsets.UTF_8);
            // Sends the exact byte length so the client knows where the body ends.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The context "/" answers every path alike; /list.m3u only gives the URL a playlist file
        // name.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
    }

    /** An M3U playlist with one channel of each name. */
    static String m3u(String... names) {
        StringBuilder text = new StringBuilder("#EXTM3U\n");
        for (String name : names)
            text.append("#EXTINF:-1,").append(name).append("\nhttp://127.0.0.1:1/").append(name).append(".m3u8\n");
        return text.toString();
    }

    /** Taps the tab bar of the app's bottom navigation. */
    static void showTab(MainActivity main, int tab) {
        main.findViewById(TABS[tab]).performClick();
        idle();
    }

    /** Clicks an item of a tab's bar. */
    static void click(Fragment tab, int item) {
        tab.getView().findViewById(item).performClick();
        idle();
    }

    /** Taps a list row; hold keeps the finger down as long as the lists take for a long press. */
    static void touch(RecyclerView list, int position, boolean hold) throws InterruptedException {
        // The row must already be laid out, or findViewByPosition returns null.
        View row = list.getLayoutManager().findViewByPosition(position);
        // Row offsets are relative to the list, so this is the row's centre in the list's
        // coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            // Real sleep plus idle lets the timed long-press detection fire while the finger is
            // still down.
            Thread.sleep(1200);
            idle();
            // All events share the same down time, so the list sees one gesture.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Hands a finished activity's result back to the one that started it. */
    static void result(Activity to, Activity finished) {
        // Pairs the finished activity's own intent with the result code and data it set.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog on top. */
    static void tapDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Taps OK in the premium dialog and watches the rewarded ad to its reward. */
    static void watchAd() {
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // Runs after the positive button has been tapped.
        RewardedAd.grantRewardForTest();
        idle();
    }

    /** Android resumes the app when the screen on top closes; the app may recreate itself then. */
    static MainActivity back(MainActivity main) {
        // Calls onResume directly. The returned staticContext can be a new MainActivity if the app
        // recreated itself, so callers should continue with it.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
        return (MainActivity) MainActivity.staticContext;
    }

    static DB_Playlists db() {
        return new DB_Playlists(RuntimeEnvironment.getApplication());
    }

    /** Runs the main thread's due work until what background threads hand it makes check hold (30 s at most). */
    static void waitFor(BooleanSupplier check) throws InterruptedException {
        // Checked first, so there is no sleep when it already holds.
        boolean held = check.getAsBoolean();
        // 300 rounds of 100 ms give about 30 s of real time.
        for (int i = 0; i < 300 && !held; i++) {
            Thread.sleep(100);
            // Unlike idle, this runs only tasks already due and does not advance the clock.
            shadowOf(Looper.getMainLooper()).idle();
            held = check.getAsBoolean();
        }
        // Fails the test on timeout, unlike await.
        assertTrue(held);
    }

    /** Starts, as Android would, the next activity of class type that from started. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // Consumes intents in the same way as started.
        Intent intent = started(from, type);
        if (intent == null)
            throw new AssertionError(type.getSimpleName() + " was not started");
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    static List<String> titles(List<classPlaylist> playlists) {
        List<String> out = new ArrayList<>();
        // Reads the public Title field directly.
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
