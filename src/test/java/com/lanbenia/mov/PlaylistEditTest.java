/*
 * Exercises the playlist tab (tabFragment1) and the channel tab (tabFragment2) of MainActivity
 * through row touches, numbered menu clicks, dialogs and reward steps. After each step it checks
 * the shared static state in IO_Functions (new_list_PlaylistsItems, nowPlaying_Playlist,
 * selected_ChannelItem) against the rows read back through db(). Row and index 0 of the playlist
 * list belong to the all-channels entry, so stored playlists start at 1. The assertions also show
 * that the on-screen channel order and the stored order can differ: a new channel is last on
 * screen but first in the database. drag, title and ok are small helpers for the touch and dialog
 * steps.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbenia.mov.Database.classPlaylist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Working on the playlists of tab 1 and the channels of tab 2: open, refresh, rename, channel
 * edits behind the premium gate, delete, sort, layout and drag.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistEditTest extends AppTest {

    @Test
    public void tappedPlaylistShowsItsChannelsAndAllChannelsShowsEveryOne() throws Exception {
        storePlaylist(11, "News", "n1", "n2");
        storePlaylist(12, "Sport", "s1");
        MainActivity main = startToured();
        // Row 2 is Sport, because row 0 is the all-channels entry and row 1 is News. A plain tap
        // opens the playlist on the channel tab.
        touch(main.tabFragment1.mRecyclerView, 2, false);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals("Sport (1)", title(main));
        assertEquals(1, main.tabFragment2.mRecyclerView.getChildCount());

        showTab(main, 0);
        touch(main.tabFragment1.mRecyclerView, 0, false);
        // manual order: each channel's place in its own playlist
        assertEquals(Arrays.asList("n1", "s1", "n2"), channelTitles(IO_Functions.nowPlaying_Playlist.Channels));
        // Only the count is checked: the all-channels entry merges both playlists' three channels.
        assertTrue(title(main).endsWith(" (3)"));
        assertEquals(3, main.tabFragment2.mRecyclerView.getChildCount());
    }

    @Test
    public void aStoredRowUnderTheAllChannelsIdIsDroppedAndThePlaylistsAfterItLoad() {
        // The row stored under id 0 clashes with the all-channels entry. It is missing both from
        // memory and from the database, while News, stored after it, still loads.
        storePlaylist(0, "Old");
        storePlaylist(11, "News", "n1");
        MainActivity main = startToured();
        assertEquals(Arrays.asList("News"), titles(IO_Functions.new_list_PlaylistsItems).subList(1, IO_Functions.new_list_PlaylistsItems.size()));
        // Two rows: the all-channels entry and News.
        assertEquals(2, main.tabFragment1.mRecyclerView.getChildCount());
        assertEquals(Arrays.asList("News"), titles(db().getAllPlaylists()).subList(1, 2));
    }

    @Test
    public void aStillPressSelectsAChannelAndASlowScrollSelectsNone() throws Exception {
        // Twenty channels give the list enough rows to scroll.
        String[] names = new String[20];
        for (int i = 0; i < names.length; i++)
            names[i] = "c" + i;
        storePlaylist(11, "Many", names);
        MainActivity main = startToured();
        touch(main.tabFragment1.mRecyclerView, 1, false);
        RecyclerView channels = main.tabFragment2.mRecyclerView;
        View row = channels.getChildAt(1);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        channels.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The press is held for 1.2 seconds of real time before the idle, so the long-press timing
        // has passed before the up event arrives at the same point.
        Thread.sleep(1200);
        idle();
        channels.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals("c1", IO_Functions.selected_ChannelItem.getTitle());
        // A long press only selects: nowPlaying_Channel stays null, so nothing starts playing.
        assertNull(IO_Functions.nowPlaying_Channel);

        click(main.tabFragment2, 210);
        down = SystemClock.uptimeMillis();
        channels.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 15; step++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // Each step moves up a tenth of a row height every 100 ms. Step 15 gives y − 1.5 row
            // heights, the same point where the up event lands.
            channels.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - step * row.getHeight() / 10f, 0));
        }
        channels.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - 1.5f * row.getHeight(), 0));
        idle();
        assertNull(IO_Functions.selected_ChannelItem);
    }

    @Test
    public void refreshReplacesTheChannelsFromTheSourceAndKeepsFavouritesByTitle() throws Exception {
        classPlaylist local = storePlaylist(11, "Local", "l1");
        // A file path, not an http address, so refreshing this playlist is later refused.
        local.Source = "/sdcard/local.m3u";
        classPlaylist web = storePlaylist(12, "Web", "A", "B", "C");
        // The web playlist holds A, B and C, but its source now serves only B and D.
        web.Source = serve(m3u("B", "D"));
        db().editplaylist(local);
        db().editplaylist(web);
        MainActivity main = startToured();
        touch(main.tabFragment1.mRecyclerView, 2, false);
        // The long press selects B at row 1, the only channel that survives the refresh and that
        // the favourites check expects.
        touch(main.tabFragment2.mRecyclerView, 1, true);
        click(main.tabFragment2, 212);

        click(main.tabFragment2, 203);
        QuickAddLastM3UActivity quick = startNext(main, QuickAddLastM3UActivity.class);
        await(quick::isFinishing);
        // Refreshing starts QuickAddLastM3UActivity, which replaces A, B and C with the served B
        // and D, both in memory and in the database.
        assertEquals(Arrays.asList("B", "D"), channelTitles(IO_Functions.nowPlaying_Playlist.Channels));
        assertEquals("Web (2)", title(main));
        assertEquals(Arrays.asList("B", "D"), channelTitles(db().getAllPlaylists().get(2).Channels));
        // B stays a favourite because the refreshed list still has a channel with that title.
        assertEquals(Arrays.asList("B"), channelTitles(db().getFavoriteList()));

        showTab(main, 0);
        click(main.tabFragment1, 100);
        AddPlaylistDialogActivity add = startNext(main, AddPlaylistDialogActivity.class);
        // The add dialog is opened and backed out of, so the refresh attempt that follows starts
        // from the plain playlist tab.
        add.onBackPressed();
        assertTrue(add.isFinishing());
        touch(main.tabFragment1.mRecyclerView, 1, true);
        click(main.tabFragment1, 115);
        // Row 1 is Local, whose file-path source gives the not-http toast instead of a refresh.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.tab1_refresh_source_not_http)));
    }

    @Test
    public void renameWaitsForTheRewardAndANameNotInUse() throws Exception {
        storePlaylist(11, "News", "n1");
        storePlaylist(12, "Sport", "s1");
        MainActivity main = startToured();
        touch(main.tabFragment1.mRecyclerView, 1, true);
        click(main.tabFragment1, 112);
        // The rename dialog only starts after the reward step, so startNext must come after
        // watchAd.
        watchAd();
        AddChannelDialogActivity dialog = startNext(main, AddChannelDialogActivity.class);
        EditText name = dialog.findViewById(R.id.editText_tab2_addchannel_name);
        // The dialog opens with the current name filled in.
        assertEquals("News", name.getText().toString());

        name.setText("");
        assertEquals(main.getString(R.string.addchannel_playlist_warning_enter_name), ok(dialog));
        name.setText("sport");
        // "sport" clashes with the stored "Sport", so the name check ignores case.
        assertEquals(main.getString(R.string.addchannel_playlist_warning_exists_name), ok(dialog));
        name.setText("World");
        ok(dialog);
        result(main, dialog);
        // The renamed playlist keeps its place before Sport.
        assertEquals(Arrays.asList("World", "Sport"), titles(IO_Functions.new_list_PlaylistsItems).subList(1, 3));
        assertEquals(Arrays.asList("World", "Sport"), titles(db().getAllPlaylists()).subList(1, 3));
    }

    @Test
    public void channelsAreAddedEditedCopiedAndDeletedAfterTheReward() throws Exception {
        storePlaylist(11, "News", "n1", "n2", "n3");
        MainActivity main = startToured();
        touch(main.tabFragment1.mRecyclerView, 0, false);
        // Row 0 is the all-channels entry, and adding a channel there is refused with a toast.
        click(main.tabFragment2, 201);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.tab2_messeage_cannotaddchannel)));

        showTab(main, 0);
        touch(main.tabFragment1.mRecyclerView, 1, false);
        click(main.tabFragment2, 201);
        watchAd();
        AddChannelDialogActivity dialog = startNext(main, AddChannelDialogActivity.class);
        ((EditText) dialog.findViewById(R.id.editText_tab2_addchannel_name)).setText("Multi");
        // A name without a URL is rejected with the URL warning.
        assertEquals(main.getString(R.string.addchannel_warning_url), ok(dialog));
        ((EditText) dialog.findViewById(R.id.editText_tab2_addchannel_url)).setText("http://127.0.0.1:1/a/@s@/http://127.0.0.1:1/b");
        ok(dialog);
        result(main, dialog);
        assertEquals(Arrays.asList("n1", "n2", "n3", "Multi"), channelTitles(IO_Functions.nowPlaying_Playlist.Channels));
        // The new channel is last on screen but first in the stored list.
        assertEquals(Arrays.asList("Multi", "n1", "n2", "n3"), channelTitles(db().getAllPlaylists().get(1).Channels));

        RecyclerView channels = main.tabFragment2.mRecyclerView;
        touch(channels, 3, true);
        click(main.tabFragment2, 211);
        watchAd();
        // Multi, at row 3, is refused for editing after the reward.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.cannot_edit_channel)));
        click(main.tabFragment2, 210);
        // Row 0 is n1, which is renamed to First.
        touch(channels, 0, true);
        click(main.tabFragment2, 211);
        watchAd();
        dialog = startNext(main, AddChannelDialogActivity.class);
        ((EditText) dialog.findViewById(R.id.editText_tab2_addchannel_name)).setText("First");
        ok(dialog);
        result(main, dialog);

        touch(channels, 1, true);
        click(main.tabFragment2, 213);
        watchAd();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Row 1 is n2, and copying puts its stored URL on the clipboard.
        assertEquals("http://127.0.0.1:1/11/1.m3u8", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        touch(channels, 1, true);
        click(main.tabFragment2, 214);
        watchAd();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting n2 needs both the reward and the positive button of the confirmation dialog.
        assertEquals(Arrays.asList("First", "n3", "Multi"), channelTitles(IO_Functions.nowPlaying_Playlist.Channels));
        assertEquals(Arrays.asList("Multi", "First", "n3"), channelTitles(db().getAllPlaylists().get(1).Channels));

        // the count is 3 again, and the number 3 is still Multi's
        click(main.tabFragment2, 201);
        watchAd();
        dialog = startNext(main, AddChannelDialogActivity.class);
        ((EditText) dialog.findViewById(R.id.editText_tab2_addchannel_name)).setText("Late");
        ((EditText) dialog.findViewById(R.id.editText_tab2_addchannel_url)).setText("http://127.0.0.1:1/late");
        ok(dialog);
        result(main, dialog);
        // Late goes in right after Multi in the stored order.
        assertEquals(Arrays.asList("Multi", "Late", "First", "n3"), channelTitles(db().getAllPlaylists().get(1).Channels));
    }

    @Test
    public void selectedPlaylistsAndThenAllAreDeletedOnlyAfterConfirming() throws Exception {
        storePlaylist(11, "A", "a1");
        storePlaylist(12, "B", "b1");
        storePlaylist(13, "C", "c1");
        MainActivity main = startToured();
        touch(main.tabFragment1.mRecyclerView, 1, true);
        // A long press on A starts the selection, and a plain tap on row 3 adds C to it.
        touch(main.tabFragment1.mRecyclerView, 3, false);
        click(main.tabFragment1, 123);
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        // The negative button deletes nothing: the all-channels entry and three playlists remain.
        assertEquals(4, db().getAllPlaylists().size());

        click(main.tabFragment1, 123);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("B"), titles(IO_Functions.new_list_PlaylistsItems).subList(1, 2));
        // After A and C are deleted, the entry at stored index 0 lists only b1, the channel of the
        // one remaining playlist.
        assertEquals(Arrays.asList("b1"), channelTitles(db().getAllPlaylists().get(0).Channels));
        assertEquals(2, main.tabFragment1.mRecyclerView.getChildCount());

        click(main.tabFragment1, 102);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting all leaves only the all-channels entry, in the database and in memory.
        assertEquals(1, db().getAllPlaylists().size());
        assertEquals(1, IO_Functions.new_list_PlaylistsItems.size());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.tab1_deleteall_messege_deleted)));
    }

    @Test
    public void sortLayoutAndDraggedOrderOutlastARestartOfTheScreen() throws Exception {
        storePlaylist(11, "Beta", "b3", "b1", "b2");
        storePlaylist(12, "Alpha", "a1");
        MainActivity main = startToured();
        // Beta was stored first. The first click puts names in ascending order and the second
        // reverses them.
        click(main.tabFragment1, 101);
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(IO_Functions.new_list_PlaylistsItems).subList(1, 3));
        click(main.tabFragment1, 101);
        assertEquals(Arrays.asList("Beta", "Alpha"), titles(IO_Functions.new_list_PlaylistsItems).subList(1, 3));
        // After the reversal, row 1 is Beta.
        touch(main.tabFragment1.mRecyclerView, 1, false);
        drag(main.tabFragment2.mRecyclerView);
        // Dragging b3 from the top down past two rows gives b1, b2, b3.
        assertEquals(Arrays.asList("b1", "b2", "b3"), channelTitles(IO_Functions.nowPlaying_Playlist.Channels));
        click(main.tabFragment2, 204);

        // A fresh MainActivity reloads from storage, so the sort, the dragged order and the layout
        // must all have been saved.
        main = startToured();
        assertEquals(Arrays.asList("Beta", "Alpha"), titles(IO_Functions.new_list_PlaylistsItems).subList(1, 3));
        touch(main.tabFragment1.mRecyclerView, 1, false);
        assertEquals(Arrays.asList("b1", "b2", "b3"), channelTitles(IO_Functions.nowPlaying_Playlist.Channels));
        // The icon view on the first channel row shows that the layout chosen before the restart
        // is back in use.
        assertNotNull(main.tabFragment2.mRecyclerView.getChildAt(0).findViewById(R.id.imageView_icon));
    }

    /** Long-presses the first row's handle and moves it down over the rows below. */
    private static void drag(RecyclerView list) {
        // The handle's centre is converted to list coordinates by adding the row's offset to the
        // handle's offset inside the row.
        View row = list.getChildAt(0), handle = row.findViewById(R.id.imageViewGrab);
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f, y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The long click on the handle starts the drag while the down event is still in progress.
        handle.performLongClick();
        for (int step = 1; step <= 20; step++) {
            // Twenty steps of an eighth of a row height each add up to 2.5 rows. The idle after
            // each move lets the drag handler follow the finger.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + step * row.getHeight() / 8f, 0));
            idle();
        }
        // The up event lands at y + 2.5 rows, the same point as the last move, so the release does
        // not add a jump.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 2.5f * row.getHeight(), 0));
        idle();
    }

    /** The channel tab's title, "name (count)". */
    private static String title(MainActivity main) {
        // The bar text sits inside the view with id 200 in the channel tab's layout.
        return ((TextView) main.tabFragment2.getView().findViewById(200).findViewById(R.id.barText)).getText().toString();
    }

    /** Taps the channel dialog's OK; returns the warning it shows. */
    private static String ok(AddChannelDialogActivity dialog) {
        // After a save that passes its checks, the returned text is only what remains in the
        // warning view, so callers ignore it.
        dialog.findViewById(R.id.button_tab2_addchannel_ok).performClick();
        return ((TextView) dialog.findViewById(R.id.textView_tab2_addchannel_warning)).getText().toString();
    }
}
