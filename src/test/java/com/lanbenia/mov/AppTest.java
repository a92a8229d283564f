package com.lanbenia.mov;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lanbenia.mov.Channels.Channel_Item;
import com.lanbenia.mov.Database.DB_Playlists;
import com.lanbenia.mov.Database.classPlaylist;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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

    /**
     * Stores a playlist of the given channel titles under ID id, as the add dialog does. A title
     * that is a URL is also the channel's stream.
     */
    static classPlaylist storePlaylist(long id, String title, String... channels) {
        ArrayList<Channel_Item> list = new ArrayList<>();
        for (int i = 0; i < channels.length; i++)
            list.add(new Channel_Item(id * 100 + i, id, channels[i], title, channels[i].startsWith("http") ? channels[i] : "http://127.0.0.1:1/" + id + "/" + i + ".m3u8", -1, -1, i, "0", ""));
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

    /** The next activity of that class the app started, passing over the others; null if none. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null)
            if (intent.getComponent().getClassName().equals(type.getName()))
                return intent;
        return null;
    }

    /** Opens Settings from the menu, then the screen under the given header; returns its list. */
    static ListView settings(MainActivity main, int header) {
        shadowOf(main).clickMenuItem(R.id.main_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started(main, SettingsActivity.class)).setup().visible().get();
        shadowOf(settings.getListView()).performItemClick(header);
        idle();
        return settings.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
    }

    /** Taps a button of the dialog on top. */
    static void tapDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Taps OK in the premium dialog and watches the rewarded ad to its reward. */
    static void watchAd() {
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        RewardedAd.grantRewardForTest();
        idle();
    }

    /** Android resumes the app when the screen on top closes; the app may recreate itself then. */
    static MainActivity back(MainActivity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
        return (MainActivity) MainActivity.staticContext;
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
