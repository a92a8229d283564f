/*
 * Drives the add-playlist flows end to end under Robolectric. Each test seeds stored playlists or
 * m3u files in the external Download folder, starts the main screen, opens the add dialog or a
 * picker activity, and then checks both the in-memory list IO_Functions.new_list_PlaylistsItems
 * and the database. Saving runs on the dialog's thread_add worker, so save joins that thread and
 * idles the main looper before and after. write and download build the files that the scan, the
 * file dialog and the open-from-another-app path all read.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.angads25.filepicker.view.FilePickerDialog;
import com.lanbenia.mov.M3U.M3UPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Adding playlists: by URL through the add dialog, from a file through the dialog's two pickers,
 * and by quick-add of the newest file or of a file another app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistAddTest extends AppTest {

    @Test
    public void urlPlaylistIsAddedOnceTheDialogsChecksPass() throws Exception {
        // The served page is HTML rather than an m3u list, so the first save that reaches the
        // download fails with the invalid-playlist toast.
        String url = serve("<html><body>Not found</body></html>");
        storePlaylist(11, "News", "n1");
        MainActivity main = startToured();
        AddPlaylistDialogActivity dialog = openAddDialog(main);
        TextView warning = dialog.findViewById(R.id.textView_warning);
        EditText name = dialog.findViewById(R.id.editText_name);

        // The checks come in a fixed order: empty name first, then a name already in use, then an
        // empty URL, and each OK click shows only the first failing one.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(main.getString(R.string.addplaylist_emptyname), warning.getText().toString());
        // " news " is rejected against the stored "News", so the name check ignores surrounding
        // spaces and letter case.
        name.setText(" news ");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(main.getString(R.string.addplaylist_nameexists), warning.getText().toString());
        name.setText("Web");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(main.getString(R.string.addplaylist_emptyurl), warning.getText().toString());
        ((EditText) dialog.findViewById(R.id.editText_url)).setText(url);
        save(dialog);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.io_invalid_playlist)));
        // Two rows means nothing was added: the all-channels entry at index 0 plus the stored
        // News.
        assertEquals(2, db().getAllPlaylists().size());

        // The same url is used again after served is set to a three-channel list, and this time
        // the save succeeds.
        served = m3u("One", "Two", "Three");
        dialog = openAddDialog(main);
        ((EditText) dialog.findViewById(R.id.editText_name)).setText("Web");
        ((EditText) dialog.findViewById(R.id.editText_url)).setText(url);
        save(dialog);
        // subList(1, 3) skips the all-channels entry at index 0, and the new playlist is appended
        // after News.
        assertEquals(Arrays.asList("News", "Web"), titles(IO_Functions.new_list_PlaylistsItems).subList(1, 3));
        // Three rows: the all-channels entry, News and Web.
        assertEquals(3, main.tabFragment1.mRecyclerView.getChildCount());
        assertEquals(Arrays.asList("One", "Two", "Three"), channelTitles(db().getAllPlaylists().get(2).Channels));

        // back while the list downloads: the server answers only after it
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            dialog = openAddDialog(main);
            ((EditText) dialog.findViewById(R.id.editText_name)).setText("Late");
            ((EditText) dialog.findViewById(R.id.editText_url)).setText("http://127.0.0.1:" + slow.getLocalPort() + "/list.m3u");
            dialog.findViewById(R.id.btn_ok).performClick();
            idle();
            // Back during the download finishes the dialog with RESULT_CANCELED rather than
            // waiting for the worker.
            dialog.onBackPressed();
            assertTrue(dialog.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
            try (Socket client = slow.accept()) {
                byte[] body = m3u("L1").getBytes(StandardCharsets.UTF_8);
                client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                client.getOutputStream().write(body);
                // The server answers only now with a valid one-channel list, and the join gives
                // the worker up to 30 seconds to finish with it.
                dialog.thread_add.join(30000);
            }
            idle();
        }
        // Still three entries in memory and in the database: a download that completes after the
        // back press adds nothing.
        assertEquals(3, IO_Functions.new_list_PlaylistsItems.size());
        assertEquals(3, db().getAllPlaylists().size());
    }

    @Test
    public void fileIsPickedFromTheSortedScanOrFromTheFileDialog() throws Exception {
        // The modification times are b at hour 1, a at hour 2 and c at hour 3, so each of the
        // picker's three orders differs from the others.
        write("b", 1);
        write("a", 2);
        write("c", 3);
        MainActivity main = startToured();
        AddPlaylistDialogActivity dialog = openAddDialog(main);
        EditText name = dialog.findViewById(R.id.editText_name);
        name.setText("b");
        // In file mode with no file chosen, OK warns about the file even though a name is set.
        dialog.findViewById(R.id.radioButton_File).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(main.getString(R.string.addplaylist_pleaseselectfile), ((TextView) dialog.findViewById(R.id.textView_warning)).getText().toString());
        // The name is cleared, so the later title "b" must come from the picked file.
        name.setText("");

        dialog.findViewById(R.id.btn_addQuickFile).performClick();
        M3UPickerActivity picker = startNext(dialog, M3UPickerActivity.class);
        ListView files = picker.findViewById(R.id.listView_m3u);
        // The picker fills its adapter after a scan, so the test waits for the adapter before
        // reading the rows.
        await(() -> files.getAdapter() != null);
        // The first order is newest first (c at 3, a at 2, b at 1). The sort button switches to
        // oldest first, and a second press switches to name order.
        assertEquals(Arrays.asList("c", "a", "b"), items(files));
        picker.findViewById(R.id.button_sort).performClick();
        assertEquals(Arrays.asList("b", "a", "c"), items(files));
        picker.findViewById(R.id.button_sort).performClick();
        assertEquals(Arrays.asList("a", "b", "c"), items(files));
        // Position 1 in name order is b.m3u.
        shadowOf(files).performItemClick(1);
        result(dialog, picker);
        save(dialog);

        dialog = openAddDialog(main);
        dialog.findViewById(R.id.radioButton_File).performClick();
        ((EditText) dialog.findViewById(R.id.editText_name)).setText("Sea");
        dialog.findViewById(R.id.btn_addFile).performClick();
        // The file button opens the library's FilePickerDialog, which is the newest dialog.
        // Marking c.m3u and pressing select hands its path back to the add dialog.
        FilePickerDialog fileDialog = (FilePickerDialog) ShadowDialog.getLatestDialog();
        fileDialog.markFiles(Collections.singletonList(download("c.m3u").getPath()));
        fileDialog.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        save(dialog);
        assertEquals(Arrays.asList("b", "Sea"), titles(db().getAllPlaylists()).subList(1, 3));
        // c1 and c2 are the channels written into c.m3u.
        assertEquals(Arrays.asList("c1", "c2"), channelTitles(IO_Functions.new_list_PlaylistsItems.get(2).Channels));
    }

    @Test
    public void quickAddTakesTheNewestFileOrTheFileAnotherAppOpens() throws Exception {
        // "newest" gets the later modification time, so quick add from the menu should choose it.
        write("older", 1);
        write("newest", 2);
        MainActivity main = startToured();
        shadowOf(main).clickMenuItem(R.id.main_quick_add);
        QuickAddLastM3UActivity quick = startNext(main, QuickAddLastM3UActivity.class);
        await(quick::isFinishing);
        // A finished quick add switches the pager to the channel tab and plays the loaded list.
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(Arrays.asList("newest1", "newest2"), channelTitles(IO_Functions.nowPlaying_Playlist.Channels));

        showTab(main, 0);
        // Rewriting older.m3u at hour 0 makes it the oldest file. Quick add still loads "older",
        // so a file opened from another app takes precedence over the newest modification time.
        Robolectric.buildActivity(FileOpenedActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(write("older", 0)))).setup();
        quick = startNext(main, QuickAddLastM3UActivity.class);
        await(quick::isFinishing);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals("older", IO_Functions.nowPlaying_Playlist.Title);
        // Index 2 because "newest" was stored at index 1.
        assertEquals(Arrays.asList("older1", "older2"), channelTitles(db().getAllPlaylists().get(2).Channels));

        // gone.m3u is never written, so opening it ends in the failure toast, and the database
        // keeps its three rows.
        Robolectric.buildActivity(FileOpenedActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(download("gone.m3u")))).setup();
        quick = startNext(main, QuickAddLastM3UActivity.class);
        idle();
        assertTrue(quick.isFinishing());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.quick_add_m3u_last_file_opened_failed)));
        assertEquals(3, db().getAllPlaylists().size());
    }

    /**
     * Clicks item 100 on the playlist tab and treats the next started activity as the add dialog.
     */
    private static AddPlaylistDialogActivity openAddDialog(MainActivity main) {
        click(main.tabFragment1, 100);
        return startNext(main, AddPlaylistDialogActivity.class);
    }

    /** Taps OK and waits for the dialog's worker. */
    private static void save(AddPlaylistDialogActivity dialog) throws InterruptedException {
        // The first idle runs the main-thread work queued by the click, so the worker has started
        // before the join. The bounded join keeps a hung download from stalling the test, and the
        // last idle runs what the worker posted back.
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        dialog.thread_add.join(30000);
        idle();
    }

    /** Writes name.m3u with channels name1 and name2, modified at the given hour of a day. */
    private static File write(String name, int hour) throws IOException {
        // The file goes under Download in external storage. mkdirs is needed because that folder
        // may not exist yet in a fresh test environment.
        File file = download(name + ".m3u");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), m3u(name + "1", name + "2").getBytes(StandardCharsets.UTF_8));
        // One hour is 3,600,000 ms added to a fixed base, so hour 3 gives 1,600,010,800,000. The
        // gaps are what the picker's time orders compare.
        file.setLastModified(1_600_000_000_000L + hour * 3_600_000L);
        return file;
    }

    /**
     * Only builds the path. Nothing is created, which lets gone.m3u stand for a missing file.
     */
    private static File download(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Download/" + name);
    }

    private static List<String> items(ListView list) {
        // Collects each adapter item's toString in adapter order, which is the order shown on
        // screen.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(list.getAdapter().getItem(i).toString());
        return out;
    }
}
