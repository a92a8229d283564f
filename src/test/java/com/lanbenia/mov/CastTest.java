/*
 * Drives the whole app under Robolectric to cast a film. A helper stores a one-channel playlist
 * and starts the app, and taps in tab 1 and tab 2 play the film. The cast dialog is opened from
 * the menu. The Cast tests start, end and resume sessions on the shared SessionManager and read
 * the receiver through MainActivity.remoteMediaClient_Casting. The ConnectSDK test registers
 * devices with DiscoveryManager and reads them back through small listener objects. Seek bars are
 * moved by calling their listener, and waitFor polls while tab 3's own timers run on other
 * threads.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.lanbenia.mov.Channels.Channel_Item;
import com.lanbenia.mov.Database.DB_Playlists;
import com.lanbenia.mov.Database.classPlaylist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Casting a film to a Chromecast (the Cast stand-in's session) and to a ConnectSDK device, from
 * the cast dialog, tab 3's bar and the notification, and handing it back to the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest extends AppTest {

    /**
     * The tests compare this address with what the receiver, the device and the player report.
     * startWithFilm appends the source-list marker to it before storing.
     */
    static final String FILM = "http://127.0.0.1:1/film.mp4";
    /**
     * Taken from the application's shared CastContext when the test instance is built; every test
     * starts, ends or resumes its sessions through this one manager.
     */
    final SessionManager sessions = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();

    /** androidx's media router outlives the framework router Robolectric renews under it between tests. */
    @Before
    public void forgetMediaRouter() throws Exception {
        // The field is static, so it is set with a null owner; once it is null, the next
        // MediaRouter.getInstance builds the global router afresh.
        Field router = MediaRouter.class.getDeclaredField("sGlobal");
        router.setAccessible(true);
        router.set(null, null);
    }

    @Test
    public void chromecastPlaysTheFilmTakesTheControlsAndHandsItBack() throws Exception {
        // The preference must be on before the app starts, because the test later fires an action
        // of notification 1.
        IO_Functions.mPreferences.setPreference_Settings_show_Notification(true);
        MainActivity main = startWithFilm();
        // With no route published yet, the dialog must show its empty text.
        DialogCastActivity dialog = openCastDialog(main);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textView_empty).getVisibility());
        publishCastRoute();
        // Refresh makes the dialog look for routes again, and it now finds the one
        // publishCastRoute offered.
        dialog.findViewById(R.id.button_refresh).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_chromecast).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.textView_empty).getVisibility());

        // The session is started before the film is played, so playFilm must send the film to the
        // receiver; the content-id assertion checks that.
        sessions.startSessionForTest(new CastDevice("TV"));
        playFilm(main);
        RemoteMediaClient tv = MainActivity.remoteMediaClient_Casting;
        assertEquals(FILM, tv.getMediaInfo().getContentId());
        View tab3 = main.tabFragment3.view;
        assertEquals(View.VISIBLE, tab3.findViewById(R.id.layout_cast).getVisibility());
        assertEquals(View.VISIBLE, tab3.findViewById(R.id.layout_cast_seekbar).getVisibility());
        // View 303 toggles: the first click must leave the receiver paused and the second must
        // leave it playing again.
        tab3.findViewById(303).performClick();
        assertTrue(tv.isPaused());
        tab3.findViewById(303).performClick();
        assertTrue(tv.isPlaying());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Action 0 of notification 1 is fired through its PendingIntent, and idle lets the app
        // handle it. The volume must then sit below 100 and match IO_Functions.volumeCasting.
        shadowOf(notifications).getNotification(1).actions[0].actionIntent.send();
        idle();
        // The session volume is a fraction from 0 to 1, so it is scaled and rounded: a volume of
        // 0.42 must equal a volumeCasting of 42.
        assertEquals(IO_Functions.volumeCasting, Math.round(sessions.getCurrentCastSession().getVolume() * 100));
        assertTrue(IO_Functions.volumeCasting < 100);

        // The receiver learns the film's length after the load; the bar takes it and moves the film.
        SeekBar bar = tab3.findViewById(R.id.seekBar_casting);
        tv.reportDurationForTest(600_000);
        // The bar's maximum is in seconds: a duration of 600 000 ms gives a max of 600.
        waitFor(() -> bar.getMax() == 600);
        drag(bar, 90);
        // Dragging to second 90 must seek the receiver to 90 000 ms.
        assertEquals(90_000, tv.getApproximateStreamPosition());

        // Ending the session with false leaves the receiver playing and hands the film back. Tab 3
        // must keep second 90 and hide its cast layout.
        sessions.endCurrentSession(false);
        idle();
        assertEquals(90, main.tabFragment3.position_chromecast);
        assertEquals(View.INVISIBLE, tab3.findViewById(R.id.layout_cast).getVisibility());
        // A new session on the same device must resume 3 s before the kept second, so 90 s becomes
        // 87 000 ms. The client is read from the static again after the session starts.
        sessions.startSessionForTest(new CastDevice("TV"));
        tv = MainActivity.remoteMediaClient_Casting;
        assertEquals(87_000, tv.getApproximateStreamPosition());

        // Three ticks within 4 s of the end stop the film on the receiver.
        tv.reportDurationForTest(100_000);
        // With a 100 s film, second 98 lies 2 s from the end, inside the window that stops the
        // film.
        waitFor(() -> bar.getMax() == 100);
        drag(bar, 98);
        // The lambda can only capture an effectively final local, and tv was reassigned, so a
        // final copy is made.
        RemoteMediaClient receiver = tv;
        waitFor(() -> receiver.getMediaInfo() == null);
    }

    @Test
    public void sessionResumedAfterARestartRestoresTheCastChannel() throws Exception {
        // The film plays on a session so the receiver holds it. The channel is then cleared so the
        // second start has to find it again.
        MainActivity first = startWithFilm();
        sessions.startSessionForTest(new CastDevice("TV"));
        playFilm(first);
        IO_Functions.nowPlaying_Channel = null; // the restarted app knows no channel yet

        // A second MainActivity acts as the restarted app, and the session is resumed rather than
        // started.
        MainActivity main = startApp();
        sessions.resumeSessionForTest(new CastDevice("TV"));
        idle();
        assertEquals("Film", main.tabFragment3.textView_channel_title.getText().toString());
        // 3100 is the ID startWithFilm gave the film's Channel_Item, so the restored channel must
        // be that stored film.
        assertEquals(3100L, (long) IO_Functions.nowPlaying_Channel.getID());
        assertEquals(View.VISIBLE, main.tabFragment3.view.findViewById(R.id.layout_cast).getVisibility());
        // The film's one source plays on: the player takes its address again and the cast seek
        // bar follows the receiver, which still plays the film.
        assertEquals(FILM, main.tabFragment3.vidAddress);
        SeekBar bar = main.tabFragment3.view.findViewById(R.id.seekBar_casting);
        RemoteMediaClient tv = MainActivity.remoteMediaClient_Casting;
        // The film is loaded onto the client again, with autoplay on and start position 0, before
        // its duration is reported.
        tv.load(new com.google.android.gms.cast.MediaInfo.Builder(FILM).build(), true, 0);
        tv.reportDurationForTest(600_000);
        waitFor(() -> bar.getMax() == 600);
    }

    @Test
    public void connectSdkDeviceTakesTheFilmFromTheDialogAndGivesItBack() throws Exception {
        IO_Functions.mPreferences.setPreference_Settings_show_Notification(true);
        MainActivity main = startWithFilm();
        // Two devices are registered, the other one before the target. The dialog lists them as
        // rows in layout_container.
        ConnectableDevice tv = new ConnectableDevice("Living TV", "DLNA");
        DiscoveryManager.getInstance().addDeviceForTest(new ConnectableDevice("Hall", "Eureka Dongle"));
        DiscoveryManager.getInstance().addDeviceForTest(tv);
        DialogCastActivity dialog = openCastDialog(main);
        ViewGroup rows = dialog.findViewById(R.id.layout_container);
        // The assertions fix the row layout: child 2 is the target's row, with its title as the
        // first child, and child 4 must be hidden.
        assertEquals("Living TV", ((TextView) ((ViewGroup) rows.getChildAt(2)).getChildAt(0)).getText().toString());
        assertEquals(View.GONE, rows.getChildAt(4).getVisibility());
        // Clicking the row must connect and close the dialog. Tab 3's cast title then reads the
        // connected-to text followed by the device name.
        rows.getChildAt(2).performClick();
        idle();
        assertTrue(dialog.isFinishing());
        View tab3 = main.tabFragment3.view;
        assertEquals(main.getString(R.string.tab3_connected_to) + "Living TV", ((TextView) tab3.findViewById(R.id.textView_cast_title)).getText().toString());

        playFilm(main);
        MediaAnswer media = new MediaAnswer();
        // The device answers through a listener, so idle must run before media.value is read.
        tv.getMediaPlayer().getMediaInfo(media);
        idle();
        assertEquals(FILM, media.value.getUrl());
        assertEquals("video/mp4", media.value.getMimeType());
        // The same view 303 toggles the ConnectSDK device between paused and playing, as state()
        // reads back.
        tab3.findViewById(303).performClick();
        assertEquals(MediaControl.PlayStateStatus.Paused, state(tv));
        tab3.findViewById(303).performClick();
        assertEquals(MediaControl.PlayStateStatus.Playing, state(tv));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getNotification(1).actions[0].actionIntent.send();
        idle();
        VolumeAnswer volume = new VolumeAnswer();
        tv.getVolumeControl().getVolume(volume);
        idle();
        assertTrue(IO_Functions.volumeCasting < 100);
        // The device volume is a fraction: a volumeCasting of 42 must read back as 0.42, within
        // 0.001.
        assertEquals(IO_Functions.volumeCasting / 100f, volume.value, 0.001);
        drag(tab3.findViewById(R.id.seekBar_casting), 90);
        // The position reaches position_anycast through tab 3's timer thread, so the test polls
        // rather than reading it once.
        waitFor(() -> main.tabFragment3.position_anycast == 90);

        ((ViewGroup) openCastDialog(main).findViewById(R.id.layout_container)).getChildAt(2).performClick();
        idle();
        assertFalse(tv.isConnected());
        assertEquals(90, main.tabFragment3.position_anycast);
        assertEquals(View.INVISIBLE, tab3.findViewById(R.id.layout_cast).getVisibility());
    }

    /** Starts the app on a playlist holding a film ("/@s@/" marks a seekable source list). */
    static MainActivity startWithFilm() {
        ArrayList<Channel_Item> films = new ArrayList<>();
        // The channel has ID 3100 under parent 31. Its address is the film followed by the
        // source-list marker, and the other arguments are passed as they stand.
        films.add(new Channel_Item(3100L, 31L, "Film", "Films", FILM + "/@s@/", -1, -1, 0, "0", ""));
        // The playlist is written to the database before startApp, so the app finds it when it
        // starts.
        new DB_Playlists(RuntimeEnvironment.getApplication()).addPlaylist(new classPlaylist(31L, "Films", "http://127.0.0.1:1/films.m3u", 31, films));
        return startApp();
    }

    /** Taps the playlist in tab 1, then the film in tab 2. */
    static void playFilm(MainActivity main) {
        // Row 0 of tab 1 is not a stored playlist (ListRulesTest keeps it first), so the one
        // stored playlist sits at row 1. Row 0 of tab 2 is the film.
        tap(main.tabFragment1.view.findViewById(R.id.recyclerView_Tab1), 1);
        tap(main.tabFragment2.view.findViewById(R.id.recyclerView_Tab2), 0);
    }

    /** The lists watch touches, not clicks: a finger goes down and up on the row (laid out first, as the pager leaves it). */
    static void tap(RecyclerView list, int position) {
        // Measuring and laying out at the list's current size creates the row views, so
        // findViewByPosition finds the row.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View row = list.getLayoutManager().findViewByPosition(position);
        // Both events share one time. The 5 px offset puts the touch just inside the row's corner.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getX() + 5, row.getY() + 5, 0));
        idle();
    }

    static DialogCastActivity openCastDialog(MainActivity main) {
        // The menu click may start other activities first, so queued intents are skipped until the
        // dialog's. With none left, getNextStartedActivity gives null and the loop fails with a
        // NullPointerException.
        shadowOf(main).clickMenuItem(R.id.main_cast);
        Intent started;
        do started = shadowOf(main).getNextStartedActivity();
        while (!started.getComponent().getClassName().equals(DialogCastActivity.class.getName()));
        // setup runs the activity through create, start and resume, so its views and lists exist
        // before idle.
        DialogCastActivity dialog = Robolectric.buildActivity(DialogCastActivity.class, started).setup().get();
        idle();
        return dialog;
    }

    /** The test, acting as a Chromecast on the network, offers its media route. */
    void publishCastRoute() {
        Bundle extras = new Bundle();
        // The CastDevice is written into the extras that the route descriptor carries.
        new CastDevice("TV").putInBundle(extras);
        // MediaRouteProvider is abstract, so an empty anonymous subclass is enough to hold a
        // descriptor.
        MediaRouteProvider castRoutes = new MediaRouteProvider(RuntimeEnvironment.getApplication()) {
        };
        castRoutes.setDescriptor(new MediaRouteProviderDescriptor.Builder()
                .addRoute(new MediaRouteDescriptor.Builder("tv", "TV").setExtras(extras).build()).build());
        // Adding the provider publishes its descriptor to the router. idle lets the router pass
        // the route on to its callbacks.
        MediaRouter.getInstance(RuntimeEnvironment.getApplication()).addProvider(castRoutes);
        idle();
    }

    /** A finger moving the cast seek bar to the given second. */
    static void drag(SeekBar bar, int second) {
        // The listener gets fromUser true, as a finger's move would give. The bar's own touch
        // handling is not involved.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, second, true);
    }

    /** Lets tab 3's one-second timers run (on their own threads) while the main clock stands still. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // This polls at most 100 times, 100 ms apart, about 10 s in all. Each round gives the
        // timer threads real time, then runs the main looper's due tasks. The final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** What a device answers a question with. */
    static class Answer<T> {
        /**
         * Stays null until onSuccess runs; onError leaves it null, so a failed query shows up as a
         * null value in the asserts.
         */
        T value;

        /**
         * Public so that this inherited method implements each ConnectSDK listener's onSuccess
         * once the subclass binds T.
         */
        public void onSuccess(T value) {
            this.value = value;
        }

        public void onError(ServiceCommandError error) {
        }
    }

    static class MediaAnswer extends Answer<MediaInfo> implements MediaPlayer.MediaInfoListener {
    }

    static class VolumeAnswer extends Answer<Float> implements VolumeControl.VolumeListener {
    }

    static class StateAnswer extends Answer<MediaControl.PlayStateStatus> implements MediaControl.PlayStateListener {
    }

    /**
     * Asks the device's MediaControl for its play state and runs the main looper once, so the
     * answer arrives before the value is read. The result is null if nothing answered.
     */
    static MediaControl.PlayStateStatus state(ConnectableDevice device) {
        StateAnswer answer = new StateAnswer();
        device.getMediaControl().getPlayState(answer);
        ShadowLooper.idleMainLooper();
        return answer.value;
    }
}
