/*
 * Runs the recorder end to end. serve() makes a short MPEG-TS clip with this machine's ffmpeg and
 * serves it from a local HttpServer, and storePlaylist points a channel at it. tapRow plays the
 * channel, and unlock passes the premium gate for the record item. waitForRecorder then pumps the
 * main looper until RecorderService reports the run done. The hold latch is shared with the server
 * thread: every request blocks on it, so a test that has not counted it down keeps the stream
 * waiting. CardShadow adds a mounted second external folder for the SD-card setting.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lanbenia.mov.Recording.RecPlayerActivity;
import com.lanbenia.mov.Recording.RecorderActivity;
import com.lanbenia.mov.Recording.RecorderService;
import com.lanbenia.mov.Recording.StorageChecker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Recording the playing channel through ffmpeg, and the recordings screen. The device has an SD
 * card, and decodes the thumbnails it writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderTest.CardShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecorderTest extends AppTest {

    /**
     * Set by serve(); stays null in tests that never call it, which stopServer checks.
     */
    private HttpServer server;
    /**
     * Counted down once and never reset; each request handler waits on it for up to 20 s before
     * answering.
     */
    private final CountDownLatch hold = new CountDownLatch(1);

    @After
    public void stopServer() {
        // Released first so no handler thread is left blocked on the latch when the server stops.
        hold.countDown();
        if (server != null)
            server.stop(0);
    }

    @Test
    public void recordsThePlayingChannelIntoAnMp4NamedByItsStartTime() throws Exception {
        // Opened at once, so the stream answers the recorder without delay.
        hold.countDown();
        storePlaylist(31, "Live", serve() + "live.ts");
        MainActivity main = startApp();
        tapRow(main, 0);
        unlock(main, R.id.main_record);
        waitForRecorder();

        // The file is named by its start time in epoch milliseconds, which is 13 digits for
        // current times.
        assertTrue(RecorderService.nowRecordingName.matches("\\d{13}"));
        byte[] mp4 = Files.readAllBytes(new File(StorageChecker.get_IN_path(), RecorderService.nowRecordingName).toPath());
        // Bytes 4 to 7 of an MP4 hold the type of its first box, ftyp, so this proves ffmpeg wrote
        // an MP4 container.
        assertEquals("ftyp", new String(mp4, 4, 4));
    }

    @Test
    public void aChannelOfSeveralSourcesRecordsTheSourceThatPlays() throws Exception {
        hold.countDown();
        String base = serve();
        // Two sources joined by /@s@/. Only live.ts is served and other.ts gets 404, and
        // pickServer chooses source 0, so a non-empty file shows the playing source was recorded.
        storePlaylist(34, "Servers", base + "live.ts/@s@/" + base + "other.ts");
        MainActivity main = startApp();
        tapRow(main, 0);
        PlayerTest.pickServer(main, 0);
        unlock(main, R.id.main_record);
        waitForRecorder();

        assertTrue(new File(StorageChecker.get_IN_path(), RecorderService.nowRecordingName).length() > 0);
    }

    @Test
    public void aSecondStartWaitsAFailedRunLetsChannelsPlayAndAStorageProblemShowsItsDialog() throws Exception {
        // hold is still closed here, so the recorder's request hangs and the first run is still
        // going when the second start comes.
        storePlaylist(32, "Gone", serve() + "gone.ts", "Other");
        MainActivity main = startApp();
        tapRow(main, 0);
        unlock(main, R.id.main_record);
        // The second start during a running recording only gets the wait-to-finish toast.
        unlock(main, R.id.main_record);
        idle();
        assertEquals(main.getString(R.string.recorder_service_message_wait_tofinish), ShadowToast.getTextOfLatestToast());

        hold.countDown();
        // Once released, gone.ts answers 404, so the run ends with the failure toast.
        waitForRecorder();
        assertEquals(main.getString(R.string.recorder_service_failed_to_recorde), ShadowToast.getTextOfLatestToast());
        // A failed run does not block playback: row 1 plays its own channel.
        tapRow(main, 1);
        assertEquals("Other", IO_Functions.nowPlaying_Channel.getTitle());

        File folder = new File(StorageChecker.get_IN_path());
        // Replacing the recordings folder with a plain file makes storage unusable, so the record
        // action shows the storage dialog and recording stays off.
        assertTrue(folder.delete() && folder.createNewFile());
        unlock(main, R.id.main_record);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals(main.getString(R.string.recorder_storage_message_dialog_title), title.getText().toString());
        assertFalse(RecorderService.isRecordeing);
    }

    /** A second external files folder: an SD card as Android reports one. */
    @Implements(className = "android.app.ContextImpl")
    public static class CardShadow extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The card folder sits beside the primary files folder and is marked mounted, so the
            // storage code can pick it as the second entry.
            File card = new File(getExternalFilesDir(type).getParentFile(), "card");
            ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
            return new File[]{getExternalFilesDir(type), card};
        }
    }

    @Test
    public void theSettingPutsRecordingsOnAMountedCard() throws Exception {
        hold.countDown();
        storePlaylist(33, "Live", serve() + "live.ts");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("record_location_sd", true).commit();
        MainActivity main = startApp();
        tapRow(main, 0);
        unlock(main, R.id.main_record);
        waitForRecorder();

        // The recording path comes from the card entry, which is the only one with /card/ in its
        // path.
        assertTrue(StorageChecker.get_SD_path().contains("/card/"));
        assertTrue(new File(StorageChecker.get_SD_path(), RecorderService.nowRecordingName).length() > 0);
    }

    @Test
    public void recordingsScreenListsNewestFirstAndPlaysSharesAndDeletesThem() throws Exception {
        // Names are epoch milliseconds; the later one must be listed first.
        File older = recording("1500000000000"), newer = recording("1600000000000");
        MainActivity main = startApp();
        unlock(main, R.id.main_recordings);
        RecorderActivity screen = Robolectric.buildActivity(RecorderActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView_recorder);
        layout(list);
        idle();

        // Titles are "Rec " followed by the absolute hash code of the file name.
        assertEquals("Rec " + Math.abs("1600000000000".hashCode()), text(list, 0, R.id.textView_title));
        assertTrue(text(list, 0, R.id.textView_date).endsWith("/9/2020"));
        // The duration comes from the MediaInfo set in recording(): 1000 ms shows as 00:00:01,
        // followed by the size in MB.
        assertTrue(text(list, 1, R.id.textView_duration_size).matches("00:00:01 +[\\d.]+ MB"));
        // The screen writes a thumbnail for each recording beside it, with the .01 suffix.
        assertTrue(new File(newer + ".01").length() > 0 && new File(older + ".01").length() > 0);

        // Tapping the first row, the newer file, opens RecPlayerActivity on that file's path.
        list.getChildAt(0).findViewById(R.id.itemClick).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        RecPlayerActivity player = Robolectric.buildActivity(RecPlayerActivity.class, play).setup().get();
        assertEquals(newer.getPath(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());

        // Share goes through the premium gate too; the chooser intent wraps the share intent,
        // whose stream URI ends in the file name.
        rowMenu(list, 0, 0);
        okPremium();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(newer.getName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // Deleting row 1, the older recording, removes both the file and its thumbnail and leaves
        // one row after layout.
        rowMenu(list, 1, 1);
        layout(list);
        assertFalse(older.exists() || new File(older + ".01").exists());
        assertEquals(1, list.getChildCount());
    }

    /** A one-second mp4 in the recordings folder, as the recorder names them; the player and the frame grabber can read it. */
    private static File recording(String name) throws Exception {
        // Written into the same folder the recorder uses, so the screen lists it.
        File file = new File(StorageChecker.get_IN_path(), name);
        file.getParentFile().mkdirs();
        ffmpeg("-c:v mpeg4 -f mp4 " + file);
        // Every media source reports a duration of 1000 ms, which the duration column shows as
        // 00:00:01.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A frame at 1 s, given in microseconds, so the frame grabber returns a bitmap for the
        // thumbnail.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return file;
    }

    /** Serves a made-up live stream at live.ts (other names are not found), once the test lets it. */
    private String serve() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.ts");
        ffmpeg("-f lavfi -i sine=d=1 -c:v mpeg4 -c:a aac -f mpegts " + clip);
        byte[] body = Files.readAllBytes(clip.toPath());
        // Port 0 lets the system pick a free port, which is read back for the returned URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Waits for the test to open the stream, at most 20 s; an interrupt just ends the
                // wait.
                hold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // Only /live.ts gets 200 and the clip. Any other path gets 404, with -1 meaning no
            // body.
            boolean found = exchange.getRequestURI().getPath().equals("/live.ts");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Makes a one-second test picture (with a tone when the arguments add one) with this machine's ffmpeg. */
    private static void ffmpeg(String args) throws Exception {
        // testsrc gives one second of 64x48 frames at 10 fps, and args adds any further inputs and
        // the output. The command is split on spaces, so paths must not contain spaces.
        String cmd = "ffmpeg -y -loglevel error -f lavfi -i testsrc=d=1:s=64x48:r=10 " + args;
        // waitFor returns false after 30 s, which fails the test; the exit code is not checked.
        assertTrue(new ProcessBuilder(cmd.split(" ")).inheritIO().start().waitFor(30, TimeUnit.SECONDS));
    }

    /** Measures and lays the list out, which the paused looper does not do by itself. */
    private static void layout(RecyclerView list) {
        // EXACTLY specs at the list's current size make the RecyclerView lay out its child rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Taps a row of the channels tab. */
    private static void tapRow(MainActivity main, int row) {
        // Page 1 of the pager holds the channels list.
        main.viewPager.setCurrentItem(1);
        idle();
        RecyclerView list = main.tabFragment2.mRecyclerView;
        layout(list);
        View view = list.getChildAt(row);
        // Down and up at the row's centre, 10 ms apart, so the list's touch handling reads a tap.
        float x = view.getX() + view.getWidth() / 2f, y = view.getY() + view.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Opens a row's menu and picks an item: 0 share, 1 delete. */
    private static void rowMenu(RecyclerView list, int row, int item) {
        // The row's menu button opens a popup; its ListView is then found as the latest popup
        // window.
        list.getChildAt(row).findViewById(R.id.view_menu).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, item, item);
        idle();
    }

    private static void unlock(MainActivity main, int menuItem) {
        shadowOf(main).clickMenuItem(menuItem);
        // The premium dialog that the menu item opens is passed with the reward granted.
        okPremium();
    }

    /** OK in the premium dialog, then the rewarded ad grants its reward. */
    private static void okPremium() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle before granting, so the work that OK posts to the looper has run and the reward has
        // an ad to come from.
        idle();
        RewardedAd.grantRewardForTest();
    }

    /** Runs the main looper until the ffmpeg run has ended, for 30 s at most. */
    private static void waitForRecorder() throws InterruptedException {
        // 600 rounds of 50 ms give at most 30 s. The loop ends as soon as isRecordeing is false
        // and isFinished is true, and the looper runs between rounds so the service's callbacks
        // are delivered.
        for (int i = 0; i < 600 && (RecorderService.isRecordeing || !RecorderService.isFinished); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle();
    }
}
