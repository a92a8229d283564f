/*
 * Runs the player tab against real encoded media. A one-time setup writes HLS, DASH and MP4 clips
 * with ffmpeg into a temporary folder. Each test serves them from a new HttpServer on a free
 * loopback port, and Robolectric's codec list gets an AVC decoder that copies input to output.
 * start stores a playlist with the given addresses and launches MainActivity, play taps a channel
 * like a finger, and await pumps the main looper while ExoPlayer's threads work. After each test
 * the player is released and the app's statics are reset.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.lanbenia.mov.Database.DB_Playlists;
import com.lanbenia.mov.Database.classPlaylist;
import com.lanbenia.mov.Recording.RecorderService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The player tab: channels tapped in the lists play made-up media (written by ffmpeg) from a
 * server on 127.0.0.1, decoded by a Robolectric codec standing in for the device's decoder and
 * drawn on a surface standing in for its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.Screen.class)
public class PlayerTest extends AppTest {

    /** The device's screen behind the player's SurfaceView: its holder hands out a surface to draw on. */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        /**
         * One holder per shadowed SurfaceView, handing out the same Surface every time, so the
         * player always draws to one target.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            // The argument false asks for a texture that is not in single-buffer mode.
            private final Surface surface = new Surface(new SurfaceTexture(false));

            @Override
            public Surface getSurface() {
                return surface;
            }

            @Override
            public Rect getSurfaceFrame() {
                // A fixed 320 by 240 frame is reported, whatever size the view has.
                return new Rect(0, 0, 320, 240);
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            // With the shadow listed in @Config, every SurfaceView in these tests returns this
            // holder.
            return holder;
        }
    }

    /**
     * Static, so ffmpeg runs only when it is still null and the later tests reuse the clips.
     */
    private static File media;
    private HttpServer server;
    private String base;
    private ActivityController<MainActivity> app;

    @Before
    public void serveMediaAndDecodeAvc() throws Exception {
        if (media == null) {
            media = Files.createTempDirectory("media").toFile();
            // The lavfi test pattern, 32 by 24 pixels at 5 frames a second, encoded as H.264 for d
            // seconds. The HLS and DASH clips last 1 s, and the MP4 lasts 10 s so play can pass
            // the 2 s the position test needs.
            String in = "ffmpeg -v error -f lavfi -i testsrc=d=%d:s=32x24:r=5 -c:v libx264 ";
            // Each command must exit with 0, and inheritIO sends ffmpeg's errors to the test
            // output.
            for (String cmd : new String[]{String.format(in, 1) + "-f hls a.m3u8", String.format(in, 1) + "-f dash d.mpd", String.format(in, 10) + "v.mp4"})
                assertEquals(0, new ProcessBuilder(cmd.split(" ")).directory(media).inheritIO().start().waitFor());
        }
        // Port 0 lets the system pick a free port, so each test gets its own server and base
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path maps to a file in the media folder. A missing file gets 404 with no
            // body (length -1), which the failure tests rely on for the gone addresses.
            File file = new File(media, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        // The decoder copies each input buffer to the output unchanged, with 8192 as the input and
        // output buffer sizes.
        ShadowMediaCodec.addDecoder("avc", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    /** The app keeps what plays in statics, and its player runs on; the next test starts with nothing playing. */
    @After
    public void stopServerAndPlayback() {
        server.stop(0);
        // The player is released only if start built the activity in this test.
        if (app != null)
            app.get().tabFragment3.exoPlayer.release();
        // Rotation, playback and recording flags are reset so the next test does not inherit them.
        MainActivity.currentRotation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        IO_Functions.nowPlaying_Channel = null;
        IO_Functions.isPlaying = false;
        RecorderService.isRecordeing = false;
    }

    /** Starts the app, tour already taken, on one playlist whose channels c0, c1 … have these addresses. */
    MainActivity start(String... urls) {
        IO_Functions.mPreferences.setPreference_StartTour(true);
        String[] names = new String[urls.length];
        for (int i = 0; i < urls.length; i++)
            names[i] = "c" + i;
        // storePlaylist makes channels with names only. Each address is set afterwards and written
        // back with editChannel.
        classPlaylist playlist = storePlaylist(1, "P", names);
        DB_Playlists db = new DB_Playlists(RuntimeEnvironment.getApplication());
        for (int i = 0; i < urls.length; i++) {
            playlist.Channels.get(i).setURL(urls[i]);
            db.editChannel(playlist.Channels.get(i));
        }
        app = Robolectric.buildActivity(MainActivity.class).setup().visible();
        idle();
        // Intents started during launch are dropped, so started(...) later sees only those the
        // test causes.
        shadowOf(app.get()).clearNextStartedActivities();
        return app.get();
    }

    /** In the server picker the player opened, taps entry index (0 is "Auto") and hands the answer back. */
    static SelectServerActivity pickServer(MainActivity main, int index) {
        Intent pick = started(main, SelectServerActivity.class);
        SelectServerActivity picker = Robolectric.buildActivity(SelectServerActivity.class, pick).setup().get();
        ((RadioGroup) picker.findViewById(R.id.radioGroup)).getChildAt(index * 2).performClick();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return picker;
    }

    /** Opens list tab 1 (channels), 3 (favourites) or 4 (recent) and taps the channel at position, as a finger does. */
    static void play(MainActivity main, int tab, int position) {
        main.viewPager.setCurrentItem(tab);
        idle();
        // Tab 1 means the channels list, 3 favourites, and any other value recent.
        RecyclerView list = tab == 1 ? main.tabFragment2.mRecyclerView : tab == 3 ? main.tabFragment4.mRecyclerView : main.tabFragment5.mRecyclerView;
        View item = list.getLayoutManager().findViewByPosition(position);
        // The touch lands at the centre of the row, with both events sharing one time.
        float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets the main thread and the player's threads run until done holds, for at most 20 s of play. */
    static void await(BooleanSupplier done) throws InterruptedException {
        boolean held = done.getAsBoolean();
        // Up to 400 rounds, each advancing the main looper 50 ms and then sleeping 15 ms so
        // ExoPlayer's threads run. 400 times 50 ms gives the 20 s.
        for (int i = 0; i < 400 && !held; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(15);
            held = done.getAsBoolean();
        }
        assertTrue(held);
    }

    static boolean plays(TabFragment3 player, String url) {
        // All four must hold: READY with playWhenReady, the given address as the current item's
        // URI, and the app's own playing flag.
        return player.exoPlayer.getPlaybackState() == Player.STATE_READY && player.exoPlayer.getPlayWhenReady()
                && player.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString().equals(url) && IO_Functions.isPlaying;
    }

    @Test
    public void hlsDashAndProgressiveChannelsPlayShowTheirTitleAndGoToHistory() throws Exception {
        String[] urls = {base + "a.m3u8", base + "d.mpd", base + "v.mp4"};
        MainActivity main = start(urls);
        for (int i = 0; i < 3; i++) {
            // Each tap must switch the pager to page 2 and show the title c0, c1 or c2 at once,
            // before playback is awaited.
            play(main, 1, i);
            assertEquals(2, main.viewPager.getCurrentItem());
            assertEquals("c" + i, main.tabFragment3.textView_channel_title.getText().toString());
            String url = urls[i];
            await(() -> plays(main.tabFragment3, url));
        }
        await(() -> IO_Functions.list_Recent.size() == 3);
        // History is newest first: c2, c1, c0, with all three stored. Row 1 of recent is c1, whose
        // address is urls[1].
        assertEquals(Arrays.asList("c2", "c1", "c0"), channelTitles(IO_Functions.list_Recent));
        assertEquals(3, new DB_Playlists(RuntimeEnvironment.getApplication()).getRecentList().size());
        play(main, 4, 1);
        await(() -> plays(main.tabFragment3, urls[1]));
    }

    @Test
    public void vodPositionIsSavedWhenLeavingAndRestoredOnReturn() throws Exception {
        String vod = base + "v.mp4", live = base + "a.m3u8";
        // c0 is the MP4 with the source-list marker, and c1 is live HLS.
        MainActivity main = start(vod + "/@s@/", live);
        TabFragment3 player = main.tabFragment3;
        play(main, 1, 1);
        await(() -> plays(player, live));
        play(main, 1, 0);
        // Leaving c0 after more than 2 s of play must store that position on the channel object.
        await(() -> plays(player, vod) && player.exoPlayer.getCurrentPosition() > 2000);
        play(main, 1, 1);
        long saved = IO_Functions.nowPlaying_Playlist.Channels.get(0).getSeek_CurrentPosition();
        assertTrue(saved > 2000);
        // Each edit puts the row last, so the stored c0 is found by its title.
        await(() -> new DB_Playlists(RuntimeEnvironment.getApplication()).getAllChannels().Channels.stream()
                .anyMatch(channel -> channel.getTitle().equals("c0") && channel.getSeek_CurrentPosition() == saved));
        await(() -> plays(player, live));
        play(main, 1, 0);
        await(() -> plays(player, vod));
        // Back on c0, playback must resume at or after the saved position.
        assertTrue(player.exoPlayer.getCurrentPosition() >= saved);
    }

    @Test
    public void failedSourceGivesTheNextThenAWarningAndNonHttpOrRecordingIsRefused() throws Exception {
        String good = base + "a.m3u8";
        // c0 tries a missing HLS source and then the working one, c1 has only a missing MP4, and
        // c2 is an rtmp address.
        MainActivity main = start(base + "gone.m3u8/@s@/" + good, base + "gone.mp4", "rtmp://127.0.0.1/live");
        TabFragment3 player = main.tabFragment3;
        View warning = player.view.findViewById(R.id.imageView_warinig);
        play(main, 1, 0);
        // Entry 0, Auto, lets the player try the sources in turn, showing the trying-methods
        // toast.
        pickServer(main, 0);
        await(() -> plays(player, good));
        assertEquals(main.getString(R.string.tab3_player_trying_methods), ShadowToast.getTextOfLatestToast());
        play(main, 1, 1);
        // With its only source missing, c1 must end on the warning image, the failure toast and
        // the playing flag off.
        await(() -> warning.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.tab3_faild_toload), ShadowToast.getTextOfLatestToast());
        assertFalse(IO_Functions.isPlaying);
        play(main, 1, 2);
        // The rtmp channel is refused at once: the warning stays and the wait spinner stays
        // hidden.
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(View.INVISIBLE, player.view.findViewById(R.id.progressBar_wait).getVisibility());

        // While recording is flagged, a tap must be refused with a toast, and the title must stay
        // c2.
        RecorderService.isRecordeing = true;
        play(main, 1, 0);
        idle();
        assertEquals(main.getString(R.string.recorder_main_message_cannotplaywhilerecordeing), ShadowToast.getTextOfLatestToast());
        assertEquals("c2", player.textView_channel_title.getText().toString());
    }

    @Test
    public void chosenServerPlaysWhileAJokeShowsUntilPlaybackFailsOrStarts() throws Exception {
        String second = base + "a.m3u8";
        MainActivity main = start(base + "gone.mp4/@s@/" + second);
        play(main, 1, 0);
        // Entry 1 picks the missing MP4. The picker must show its sv4 view and keep sv6 gone.
        SelectServerActivity picker = pickServer(main, 1);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.sv4).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.sv6).getVisibility());
        // The player starts JoksActivity while it loads, and it must finish once the load fails,
        // leaving the failure toast.
        JoksActivity joke = Robolectric.buildActivity(JoksActivity.class, started(main, JoksActivity.class)).setup().get();
        await(joke::isFinishing);
        assertEquals(main.getString(R.string.tab3_faild_toload), ShadowToast.getTextOfLatestToast());

        // View 304 reloads and reopens the picker. Entry 2 is the working second source, and the
        // joke must stay until it plays.
        main.tabFragment3.view.findViewById(304).performClick();
        pickServer(main, 2);
        joke = Robolectric.buildActivity(JoksActivity.class, started(main, JoksActivity.class)).setup().get();
        assertFalse(joke.isFinishing());
        await(() -> plays(main.tabFragment3, second));
        await(joke::isFinishing);
    }

    @Test
    public void youtubeLinkPlaysInTheAppPlayerAndAnErrorFallsBackToTheNextSource() throws Exception {
        String next = base + "a.m3u8";
        MainActivity main = start("https://youtu.be/vid1/@s@/" + next);
        // From here, starting an activity the manifest does not declare fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        play(main, 1, 0);
        pickServer(main, 0);
        Intent started = started(main, YoutubeActivity.class);
        // Auto hands the YouTube link to YoutubeActivity, with the id alone as the url extra.
        assertEquals("vid1", started.getStringExtra("url"));
        Robolectric.buildActivity(YoutubeActivity.class, started).setup();
        idle();
        YouTubePlayerView.Player youtube = YouTubePlayerView.Player.lastForTest();
        idle();
        // The player's time must have moved after setup. A NOT_PLAYABLE error must then hand over
        // to the next source.
        assertTrue(youtube.getCurrentTimeMillis() > 0);
        youtube.errorForTest(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
        await(() -> plays(main.tabFragment3, next));
        assertEquals(main.getString(R.string.tab3_player_trying_methods), ShadowToast.getTextOfLatestToast());
    }

    static boolean keepsScreenOn(Activity activity) {
        // The flag is read from the window attributes, and the tests expect it to follow the play
        // state.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    static void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // x stays at 10 and only y varies, for vertical moves on the volume strip.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
    }

    @Test
    public void barPausesResumesReloadsAndFavouritesWhileTheScreenStaysOn() throws Exception {
        String live = base + "a.m3u8";
        MainActivity main = start(live);
        TabFragment3 player = main.tabFragment3;
        play(main, 1, 0);
        await(() -> plays(player, live) && keepsScreenOn(main));
        // View 303 pauses: the player drops to STATE_IDLE and the keep-screen-on flag clears. A
        // second click resumes.
        player.view.findViewById(303).performClick();
        assertFalse(IO_Functions.isPlaying || keepsScreenOn(main));
        assertEquals(Player.STATE_IDLE, player.exoPlayer.getPlaybackState());
        player.view.findViewById(303).performClick();
        await(() -> plays(player, live) && keepsScreenOn(main));
        Player before = player.exoPlayer;
        // View 304 builds a new ExoPlayer, seen as a different object, then plays the same
        // address.
        player.view.findViewById(304).performClick();
        await(() -> player.exoPlayer != before && plays(player, live));

        // View 302 adds the playing c0 to favourites in memory and in the store. Playing it from
        // tab 3 reloads the player, and 302 then removes it.
        player.view.findViewById(302).performClick();
        assertEquals(Arrays.asList("c0"), channelTitles(IO_Functions.list_Favorites));
        assertEquals(1, new DB_Playlists(RuntimeEnvironment.getApplication()).getFavoriteList().size());
        Player reloaded = player.exoPlayer;
        play(main, 3, 0);
        await(() -> player.exoPlayer != reloaded && plays(player, live));
        player.view.findViewById(302).performClick();
        assertEquals(0, IO_Functions.list_Favorites.size());
    }

    @Test
    public void barAndPictureGoFullScreenRotateAndSetTheVolume() throws Exception {
        MainActivity main = start(base + "a.m3u8");
        TabFragment3 player = main.tabFragment3;
        play(main, 1, 0);
        // View 306 enters full screen and hides the navigation. Two taps on the volume strip must
        // return to the normal screen.
        player.view.findViewById(306).performClick();
        assertFalse(MainActivity.isnormalScreen);
        assertEquals(View.GONE, main.findViewById(R.id.navigation).getVisibility());
        View strip = player.view.findViewById(R.id.linearLayout_volume);
        Thread.sleep(300);
        for (int i = 0; i < 2; i++) {
            touch(strip, MotionEvent.ACTION_DOWN, 10);
            touch(strip, MotionEvent.ACTION_UP, 10);
        }
        assertTrue(MainActivity.isnormalScreen);
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation).getVisibility());

        AudioManager audio = main.getSystemService(AudioManager.class);
        // View 301 opens the volume pop-up. Its system seek bar sets STREAM_MUSIC directly, so
        // progress 3 gives volume 3.
        player.view.findViewById(301).performClick();
        idle();
        ((SeekBar) player.PopUp_Volume.getContentView().findViewById(R.id.seekbar_volume_system)).setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Thread.sleep(300);
        touch(strip, MotionEvent.ACTION_DOWN, 10);
        // A downward move of half the strip's height must lower the volume one step, from 3 to 2.
        touch(strip, MotionEvent.ACTION_MOVE, 10 + strip.getHeight() / 2f);
        touch(strip, MotionEvent.ACTION_UP, 10 + strip.getHeight() / 2f);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Each rotate button is paired by index with the orientation it must request. Only the
        // last, auto, must store the auto-rotate preference as true.
        int[] sides = {R.id.button_rotate_top, R.id.button_rotate_bottom, R.id.button_rotate_left, R.id.button_rotate_right, R.id.button_rotate_auto};
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR};
        for (int i = 0; i < sides.length; i++) {
            Thread.sleep(150);
            player.view.findViewById(305).performClick();
            idle();
            assertTrue(player.PopUp_Rotate.isShowing());
            player.PopUp_Rotate.getContentView().findViewById(sides[i]).performClick();
            assertEquals(orientations[i], main.getRequestedOrientation());
            assertEquals(i == 4, IO_Functions.mPreferences.getPreference_Settings_enable_auto_rotate_onstart_AsBoolean());
        }
    }

    @Test
    public void notificationShowsTitlePlayStateAndVolumeAndItsButtonsActOnThePlayer() throws Exception {
        String live = base + "a.m3u8";
        IO_Functions.mPreferences.setPreference_Settings_show_Notification(true);
        MainActivity main = start(live);
        play(main, 1, 0);
        await(() -> plays(main.tabFragment3, live));
        ShadowNotificationManager notifications = shadowOf(main.getSystemService(NotificationManager.class));
        // Notification 1 must carry the channel title, and action 1 must show the pause icon while
        // playing.
        Notification shown = notifications.getNotification(1);
        assertEquals("c0", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.icon_notification_pause, shown.actions[1].getIcon().getResId());
        AudioManager audio = main.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Action 2 raises the volume one step, and the text shows it as a whole percentage of the
        // maximum. At 5 of 15, step 6 reads 6 × 100 / 15 = 40%.
        shown.actions[2].actionIntent.send();
        idle();
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(main.getString(R.string.main_notification_volume) + " " + (volume + 1) * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "%",
                notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Action 1 pauses: the playing flag clears and the icon turns to play.
        shown.actions[1].actionIntent.send();
        idle();
        assertFalse(IO_Functions.isPlaying);
        assertEquals(R.drawable.icon_notification_play_new, notifications.getNotification(1).actions[1].getIcon().getResId());
    }

    @Test
    public void playbackStopsAMinuteAfterTheAppGoesToTheBackground() throws Exception {
        String live = base + "a.m3u8";
        MainActivity main = start(live);
        play(main, 1, 0);
        await(() -> plays(main.tabFragment3, live));
        // After pause and stop, the test sleeps in real time around the minute. Playback must
        // still run after 58 s and be idle after 61 s.
        app.pause().stop();
        Thread.sleep(58_000);
        idle();
        assertTrue(IO_Functions.isPlaying);
        Thread.sleep(3_000);
        idle();
        assertFalse(IO_Functions.isPlaying);
        assertEquals(Player.STATE_IDLE, main.tabFragment3.exoPlayer.getPlaybackState());
    }

    @Test
    public void webPageSourceThatGivesNoVideoInTimeMakesWayForTheNextSource() throws Exception {
        String page = base + "vidoza.net/e/1", next = base + "a.m3u8";
        MainActivity main = start(page + "/@s@/" + next);
        play(main, 1, 0);
        pickServer(main, 0);
        idle();
        // The page address must go to the player's WebView. After 20 s with no video, the next
        // source must play with the trying-methods toast.
        assertEquals(page, shadowOf(main.tabFragment3.webView_Main).getLastLoadedUrl());
        Thread.sleep(20_000);
        await(() -> plays(main.tabFragment3, next));
        assertEquals(main.getString(R.string.tab3_player_trying_methods), ShadowToast.getTextOfLatestToast());
    }
}
