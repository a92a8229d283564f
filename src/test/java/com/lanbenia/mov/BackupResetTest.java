/*
 * Drives Settings → Backup and reset (header 3) through its rows: 0 import, 1 export, 2, 3 and 4
 * the resets. The first test exports, clears the lists with row 2, then imports a file through the
 * picker. The second imports a missing file and exports onto an existing name. It then checks that
 * row 3 resets the colours and recreates the activity but keeps the playlists, and that row 4
 * resets both.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

/**
 * Settings → Backup and reset: export and import behind the premium gate, and the three resets.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupResetTest extends AppTest {

    @Test
    public void exportThenResetListsThenImportBringsThePlaylistsBack() {
        // Grants storage without setting the tour preference, unlike startToured.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storePlaylist(41, "Alpha", "a1");
        MainActivity main = startApp();
        shadowOf(settings(main, 3)).performItemClick(1);
        watchAd();
        assertToast(R.string.main_export_done);
        shadowOf(settings(main, 3)).performItemClick(2);
        // Only one row remains after the reset.
        assertEquals(1, main.tabFragment1.mAdapter.getItemCount());

        shadowOf(settings(main, 3)).performItemClick(0);
        watchAd();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Picks the row at position 1 of the file list and confirms with select.
        shadowOf((ListView) picker.findViewById(R.id.fileList)).performItemClick(1);
        picker.findViewById(R.id.select).performClick();
        idle();
        assertToast(R.string.main_import_done);
        // Alpha must be the second entry; the first is not checked.
        assertEquals(Arrays.asList("Alpha"), titles(IO_Functions.new_list_PlaylistsItems).subList(1, 2));
        assertEquals(2, main.tabFragment1.mAdapter.getItemCount());
    }

    @Test
    public void missingBackupAndExistingTargetShowTheirMessagesAndResetsClearWhatTheySay() throws Exception {
        storePlaylist(42, "Beta", "b1");
        MainActivity main = startApp();
        // A path in the external files directory that was never created.
        main.import_List(new File(main.getExternalFilesDir(null), "none.mdb").getPath());
        idle();
        assertToast(R.string.main_import_failed);
        ListView backup = settings(main, 3);
        // Makes empty files named with the timestamp pattern for this second and the next two, so
        // the export below meets a taken name even if the clock ticks over. Date's getters give a
        // weekday 0–6, a month 0–11 and years since 1900, joined without padding, so 9:05:07
        // becomes "957".
        for (long now = System.currentTimeMillis(), i = 0; i < 3; i++) {
            Date t = new Date(now + i * 1000);
            new File(main.getExternalFilesDir(null), "Playlists_Backup(" + t.getDay() + t.getMonth() + t.getYear() + ":" + t.getHours() + t.getMinutes() + t.getSeconds() + ").mdb").createNewFile();
        }
        shadowOf(backup).performItemClick(1);
        watchAd();
        assertToast(R.string.main_export_exists);

        // A non-default colour gives the reset something to undo.
        IO_Functions.mPreferences.setPreference_Settings_Appearance_Colors("style_b");
        shadowOf(settings(main, 3)).performItemClick(3);
        idle();
        // The reset recreates the activity, so staticContext holds a new instance.
        assertNotSame(main, MainActivity.staticContext);
        assertEquals(R.style.AppTheme_A, MainActivity.mThemeID);
        assertEquals(2, IO_Functions.new_list_PlaylistsItems.size());

        IO_Functions.mPreferences.setPreference_Settings_Appearance_Colors("style_b");
        // Continues on the recreated activity, since main has been replaced.
        shadowOf(settings((MainActivity) MainActivity.staticContext, 3)).performItemClick(4);
        idle();
        assertEquals("style_a", IO_Functions.mPreferences.getPreference_Settings_Appearance_Colors());
        assertEquals(1, IO_Functions.new_list_PlaylistsItems.size());
    }

    private static void assertToast(int text) {
        // Compares only against the latest toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }
}
