/*
 * Works out where recordings live: an internal folder under primary external storage, and a folder
 * on a secondary volume when one is mounted. The card is found through the second entry of the
 * app's external files dirs, so every SD path is inside the app's own folder. getCheckMessage
 * picks one of the two from the "record_location_sd" setting and checks that it can take a
 * recording; RecorderActivity.getRecordings reads both.
 */
package com.lanbenia.mov.Recording;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.lanbenia.mov.MovApplication;
import com.lanbenia.mov.R;

import java.io.File;

/**
 * Storage locations for recordings and M3U scans. The SD card is the second external files dir,
 * when mounted; writes there go to the app's own folder.
 */
public class StorageChecker {
    /**
     * 50 MiB, i.e. 52,428,800 bytes; the folder needs strictly more usable space than this.
     */
    private static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    public static String get_IN_root() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String get_IN_path() {
        return get_IN_root() + "/AppVendor/Mov/Records";
    }

    public static boolean isSDcardAvailable() {
        return sdFilesDir() != null;
    }

    public static String get_SD_path() {
        File dir = sdFilesDir();
        // With no card mounted, this falls back to the internal path, so callers always get a
        // folder path.
        return dir == null ? get_IN_path() : dir.getAbsolutePath() + "/Records";
    }

    /**
     * Cuts an app folder on the card, e.g. /storage/XXXX-XXXX/Android/data/..., to the card root.
     */
    public static String get_SD_root(File sdPath) {
        String path = sdPath.getAbsolutePath();
        int i = path.indexOf("/Android/");
        // Paths without "/Android/", or starting with it, are returned whole; e.g.
        // "/storage/sdcard1/Android/data/app/files" gives "/storage/sdcard1".
        return i > 0 ? path.substring(0, i) : path;
    }

    /**
     * "yes" when the recording folder chosen in the settings exists, is writable and has room;
     * otherwise the text to show the user.
     */
    public static String getCheckMessage(Context ctx) {
        // A null context falls back to MovApplication.getAppContext.
        if (ctx == null) ctx = MovApplication.getAppContext();
        boolean sd = false;
        try {
            // If the setting cannot be read, sd stays false and the internal folder is checked.
            sd = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("record_location_sd", false);
        } catch (Exception ignored) {
        }
        // The card folder is used only when the setting asks for it and a card is mounted.
        File dir = new File(sd && isSDcardAvailable() ? get_SD_path() : get_IN_path());
        // The folder is created before the checks; mkdirs' result is ignored, since the checks
        // below decide.
        dir.mkdirs();
        if (dir.isDirectory() && dir.canWrite() && dir.getUsableSpace() > MIN_FREE_BYTES)
            return "yes";
        return ctx.getString(R.string.recorder_service_failed_to_recorde);
    }

    private static File sdFilesDir() {
        try {
            File[] dirs = ContextCompat.getExternalFilesDirs(MovApplication.getAppContext(), null);
            // Index 0 of getExternalFilesDirs is primary storage; an entry is null when that
            // volume is unavailable, so only a non-null, mounted second entry counts. Any
            // exception also means no card.
            if (dirs.length > 1 && dirs[1] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[1])))
                return dirs[1];
        } catch (Exception ignored) {
        }
        return null;
    }
}
