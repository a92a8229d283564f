/*
 * Imports an M3U playlist in one of three ways, chosen in onCreate: from an http(s) URL in the
 * "url" extra (added as a new list, or as an update when a "name" extra is also present), from the
 * file path in the intent data, or, with neither, from the most recently modified .m3u file found
 * by scanning internal storage and the SD card. The slow work runs on the worker thread_m3u, which
 * leaves its result in the static IO_Functions.downloaded_List, writes it to DB_Playlists and the
 * shared IO_Functions list, then switches to the UI thread to update MainActivity. The static
 * canceled flag is set by the cancel button and by back press, and is checked before and after the
 * import so a late result is dropped. Completed, failed and cancelled runs all reach onFinish,
 * which notifies the registered static listener and closes the activity.
 */
package com.lanbenia.mov;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbenia.mov.Database.DB_Playlists;
import com.lanbenia.mov.Database.classPlaylist;
import com.lanbenia.mov.LanguageButton.LanguageButton;
import com.lanbenia.mov.Recording.StorageChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class QuickAddLastM3UActivity extends AppCompatActivity {
    /**
     * Written on the UI thread and read by the worker, so volatile makes the write visible there;
     * static, so it outlives an instance and must be reset in onCreate.
     */
    static volatile boolean canceled;
    /**
     * Single static listener, replaced by setOnQuickAddFinishListener and called from onFinish.
     */
    private static OnQuickAddFinishListener interface_onQuickAddFinish;
    /**
     * -5 means no target id: the update path then selects the playlist by title, otherwise by this
     * id, and resets it to -5 after use.
     */
    public static long update_playlist_id = -5;
    /**
     * Filled by the recursive scan and set back to null once a file is picked or the scan fails.
     */
    ArrayList<File> list;
    Thread thread_m3u;
    /**
     * Path from the intent data; besides choosing the file, its null or non-null value decides
     * which toast when_Not_Found_M3U shows.
     */
    String uri;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locale, orientation and theme are applied before super.onCreate and setContentView so
        // the layout inflates with them.
        setup_Locale();
        setTheme(MainActivity.mThemeID);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_add_last_m3u);
        // getData() can be null; the caught exception then leaves uri null, which selects the
        // storage scan below.
        try {
            this.uri = getIntent().getData().getPath();
        } catch (Exception e) {
        }
        try {
            this.url = getIntent().getStringExtra("url");
        } catch (Exception e) {
        }
        // Reset because the static flag may still be true from a previous cancelled instance.
        canceled = false;
        ((Button) findViewById(R.id.button_quick_add_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set before interrupting because the worker code here never checks
                // its interrupt status; it only consults canceled to drop a finished result.
                QuickAddLastM3UActivity.canceled = true;
                if (QuickAddLastM3UActivity.this.thread_m3u != null) {
                    QuickAddLastM3UActivity.this.thread_m3u.interrupt();
                }
                QuickAddLastM3UActivity.this.onFinish();
            }
        });
        if (this.url == null || !is_url(this.url)) {
            if (this.uri == null) {
                // No explicit source: search the storage for the most recent M3U file
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        QuickAddLastM3UActivity.this.get_Last_M3U_File();
                    }
                }, 1000);
                return;
            }
            ((TextView) findViewById(R.id.textView)).setText(R.string.quick_add_m3u_last_file_opened);
            final File file = new File(this.uri);
            // A missing or unreadable file skips the worker and goes straight to the failure
            // toast.
            if (file.exists() && file.canRead()) {
                this.thread_m3u = new Thread(new Runnable() {
                    public void run() {
                        QuickAddLastM3UActivity.this.when_Found_M3U(file);
                    }
                });
                this.thread_m3u.start();
                return;
            }
            when_Not_Found_M3U();
            return;
        }
        ((TextView) findViewById(R.id.textView)).setText(R.string.quick_add_m3u_last_file_opened);
        this.thread_m3u = new Thread(new Runnable() {
            public void run() {
                String _name = null;
                try {
                    _name = QuickAddLastM3UActivity.this.getIntent().getStringExtra("name");
                } catch (Exception e) {
                }
                // The "name" extra selects update versus add; without it the name comes from the
                // static FileOpenedActivity.uri_name.
                if (_name == null) {
                    QuickAddLastM3UActivity.this.when_Found_M3U(QuickAddLastM3UActivity.this.url, FileOpenedActivity.uri_name);
                    return;
                }
                // This runs on the worker, so the text is set on the main thread.
                runOnUiThread(() -> ((TextView) QuickAddLastM3UActivity.this.findViewById(R.id.textView)).setText(R.string.quick_add_m3u_last_file_update));
                QuickAddLastM3UActivity.this.when_update_M3U(QuickAddLastM3UActivity.this.url, _name);
            }
        });
        this.thread_m3u.start();
    }

    /**
     * Sets the requested orientation, then finds the first index whose textLanguagesValue equals
     * MainActivity.language and applies localeCodes at that same index; with no match the
     * configuration is left as it is.
     */
    private void setup_Locale() {
        try {
            setRequestedOrientation(MainActivity.currentRotation);
        } catch (Exception e) {
        }
        for (int i = 0; i < LanguageButton.language_count; i++) {
            if (MainActivity.language.equals(LanguageButton.textLanguagesValue[i])) {
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.setLocale(new Locale(LanguageButton.localeCodes[i].toLowerCase()));
                res.updateConfiguration(conf, dm);
                return;
            }
        }
    }

    /**
     * Runs the whole storage scan on thread_m3u, so the file walk never blocks the UI thread.
     */
    private void get_Last_M3U_File() {
        this.thread_m3u = new Thread(new Runnable() {
            public void run() {
                boolean has_sd_list;
                boolean has_internal_list;
                QuickAddLastM3UActivity.this.list = new ArrayList<>();
                try {
                    has_internal_list = QuickAddLastM3UActivity.this.getAllM3U_FileList(new File(StorageChecker.get_IN_root()));
                } catch (Exception e) {
                    has_internal_list = false;
                }
                try {
                    // The SD card is scanned only when available, and its files are appended to
                    // the same list as the internal ones.
                    has_sd_list = StorageChecker.isSDcardAvailable() ? QuickAddLastM3UActivity.this.getAllM3U_FileList(new File(StorageChecker.get_SD_root(new File(StorageChecker.get_SD_path())))) : false;
                } catch (Exception e) {
                    has_sd_list = false;
                }
                // getAllM3U_FileList returns true even when it finds nothing, so both checks are
                // needed: false means the top-level listing failed, an empty list means no .m3u
                // files exist.
                if (!has_internal_list && !has_sd_list) {
                    QuickAddLastM3UActivity.this.list = null;
                    QuickAddLastM3UActivity.this.when_Not_Found_M3U();
                } else if (QuickAddLastM3UActivity.this.list.isEmpty()) {
                    QuickAddLastM3UActivity.this.list = null;
                    QuickAddLastM3UActivity.this.when_Not_Found_M3U();
                } else {
                    // Newest file first
                    if (QuickAddLastM3UActivity.this.list.size() > 1) {
                        Collections.sort(QuickAddLastM3UActivity.this.list, new Comparator<File>() {
                            public int compare(File left, File right) {
                                // Arguments are reversed to sort newest first: left=100, right=200
                                // gives a positive result, so the file modified at 200 comes
                                // first.
                                return new Date(right.lastModified()).compareTo(new Date(left.lastModified()));
                            }
                        });
                    }
                    if (!QuickAddLastM3UActivity.this.list.isEmpty()) {
                        File temp_lastModifiedM3U = QuickAddLastM3UActivity.this.list.get(0);
                        QuickAddLastM3UActivity.this.list = null;
                        QuickAddLastM3UActivity.this.when_Found_M3U(temp_lastModifiedM3U);
                        return;
                    }
                    QuickAddLastM3UActivity.this.list = null;
                    QuickAddLastM3UActivity.this.when_Not_Found_M3U();
                }
            }
        });
        this.thread_m3u.start();
    }

    /**
     * Adds the local file as a playlist named after the file without its extension, deduplicating
     * the name against existing playlists.
     */
    private void when_Found_M3U(File temp_lastModifiedM3U) {
        if (!canceled) {
            try {
                int counter = 1;
                // A name with no dot makes lastIndexOf return -1 and substring throw; the catch
                // turns this into the failure toast.
                String newName = temp_lastModifiedM3U.getName().substring(0, temp_lastModifiedM3U.getName().lastIndexOf("."));
                // Limit the name length and append a "-N" suffix if the name is already taken
                if (newName.length() > 500) {
                    // A 600-character name is cut to 500; if that is taken it is cut to 496,
                    // leaving four characters for suffixes up to "-999".
                    newName = newName.substring(0, 500);
                    if (IO_Functions.exists_PlaylistName(newName)) {
                        newName = newName.substring(0, 496);
                        String candidate = newName;
                        while (true) {
                            // Suffixes stop at -999; if every candidate is taken, the loop exits
                            // without assigning, so the truncated base name is kept as it is.
                            if (counter >= 1000) {
                                break;
                            } else if (!IO_Functions.exists_PlaylistName(candidate)) {
                                newName = candidate;
                                break;
                            } else {
                                candidate = newName + "-" + counter;
                                counter++;
                            }
                        }
                    }
                } else if (newName.length() > 496) {
                    if (IO_Functions.exists_PlaylistName(newName)) {
                        newName = newName.substring(0, 496);
                        String candidate = newName;
                        while (true) {
                            if (counter >= 1000) {
                                break;
                            } else if (!IO_Functions.exists_PlaylistName(candidate)) {
                                newName = candidate;
                                break;
                            } else {
                                candidate = newName + "-" + counter;
                                counter++;
                            }
                        }
                    }
                } else if (IO_Functions.exists_PlaylistName(newName)) {
                    // The first pass re-checks the known-taken name and moves to "-1"; e.g. "news"
                    // taken and "news-1" free gives "news-1".
                    String candidate = newName;
                    while (true) {
                        if (counter >= 1000) {
                            break;
                        } else if (!IO_Functions.exists_PlaylistName(candidate)) {
                            newName = candidate;
                            break;
                        } else {
                            candidate = newName + "-" + counter;
                            counter++;
                        }
                    }
                }
                IO_Functions.downloaded_List = IO_Functions.addNewPlaylist(newName, temp_lastModifiedM3U.getAbsolutePath());
                // Checked again after the possibly long parse, so a cancel during it discards the
                // result before any database write.
                if (canceled) {
                    IO_Functions.downloaded_List = null;
                }
                if (IO_Functions.downloaded_List != null) {
                    DB_Playlists db = new DB_Playlists(MovApplication.getAppContext());
                    db.addPlaylist(IO_Functions.downloaded_List);
                    IO_Functions.new_list_PlaylistsItems.add(IO_Functions.downloaded_List);
                    // After appending, index 0 is replaced with what db.getAllChannels returns,
                    // read after addPlaylist has run.
                    IO_Functions.new_list_PlaylistsItems.set(0, db.getAllChannels());
                    db.close();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Runs on the UI thread; the playlist is looked up by title in the
                            // shared list before MainActivity's pager and both tab adapters are
                            // updated.
                            classPlaylist temp_add = IO_Functions.getPlaylist_byName(IO_Functions.downloaded_List.Title);
                            if (temp_add != null) {
                                IO_Functions.nowPlaying_Playlist = temp_add;
                                ((MainActivity) MainActivity.staticContext).viewPager.setCurrentItem(1, false);
                                ((MainActivity) MainActivity.staticContext).tabFragment1.refreshAdapter();
                                ((MainActivity) MainActivity.staticContext).tabFragment2.refreshAdapter();
                            }
                            // Cleared only after the UI runnable has used it, since the static
                            // field is how the worker hands the result over.
                            IO_Functions.downloaded_List = null;
                            QuickAddLastM3UActivity.this.onFinish();
                        }
                    });
                    return;
                }
                onFinish();
            } catch (Exception e) {
                // Any exception in naming, parsing or storing ends in the failure toast and
                // finish.
                when_Not_Found_M3U();
            }
        }
    }

    /**
     * Safe to call from the worker because it posts to the UI thread; a null uri (storage scan,
     * and also the URL paths) shows the empty-result message, otherwise the opened-file failure
     * message.
     */
    private void when_Not_Found_M3U() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (QuickAddLastM3UActivity.this.uri == null) {
                    MainActivity.showToast(QuickAddLastM3UActivity.this.getString(R.string.m3u_activity_text_empty));
                } else {
                    MainActivity.showToast(QuickAddLastM3UActivity.this.getString(R.string.quick_add_m3u_last_file_opened_failed));
                }
                QuickAddLastM3UActivity.this.onFinish();
            }
        });
    }

    /**
     * Walks the tree depth-first, skipping unreadable entries; the return value only reports
     * whether listing f itself failed (listFiles returns null, making the loop throw), while
     * failures in subfolders are ignored.
     */
    private boolean getAllM3U_FileList(File f) {
        try {
            for (File r : f.listFiles()) {
                if (r.canRead()) {
                    if (r.isDirectory()) {
                        getAllM3U_FileList(r);
                    } else if (r.getAbsolutePath().endsWith(".m3u") || r.getAbsolutePath().endsWith(".M3U") || r.getAbsolutePath().endsWith(".M3u") || r.getAbsolutePath().endsWith(".m3U")) {
                        this.list.add(r);
                    }
                }
            }
            this.list.size();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set before finishing so a running worker drops its result.
        canceled = true;
        super.onBackPressed();
        onFinish();
    }

    private boolean is_url(String string) {
        return string != null && (string.startsWith("http://") || string.startsWith("https://"));
    }

    /**
     * Adds the URL as a new playlist, with the same name deduplication as the file variant; a null
     * fileName throws and ends in the failure toast.
     */
    private void when_Found_M3U(String m3uUrl, String fileName) {
        if (!canceled) {
            try {
                int counter = 1;
                // These predefined list names get the current date appended
                if (fileName.equals("قنوات عربية") || fileName.equals("قنوات عالمية") || fileName.equals("قنوات رياضية")) {
                    Date date = Calendar.getInstance().getTime();
                    // These three names get a date suffix in the pattern " dd.MM.yy" before the
                    // duplicate check.
                    fileName = fileName + " " + DateFormat.format("dd", date) + "." + DateFormat.format("MM", date) + "." + DateFormat.format("yy", date);
                }
                // The static name is cleared once copied into fileName, so a later add from this
                // path does not reuse it.
                FileOpenedActivity.uri_name = "";
                String newName = fileName;
                if (newName.length() > 500) {
                    newName = newName.substring(0, 500);
                    if (IO_Functions.exists_PlaylistName(newName)) {
                        newName = newName.substring(0, 496);
                        String candidate = newName;
                        while (true) {
                            if (counter >= 1000) {
                                break;
                            } else if (!IO_Functions.exists_PlaylistName(candidate)) {
                                newName = candidate;
                                break;
                            } else {
                                candidate = newName + "-" + counter;
                                counter++;
                            }
                        }
                    }
                } else if (newName.length() > 496) {
                    if (IO_Functions.exists_PlaylistName(newName)) {
                        newName = newName.substring(0, 496);
                        String candidate = newName;
                        while (true) {
                            if (counter >= 1000) {
                                break;
                            } else if (!IO_Functions.exists_PlaylistName(candidate)) {
                                newName = candidate;
                                break;
                            } else {
                                candidate = newName + "-" + counter;
                                counter++;
                            }
                        }
                    }
                } else if (IO_Functions.exists_PlaylistName(newName)) {
                    String candidate = newName;
                    while (true) {
                        if (counter >= 1000) {
                            break;
                        } else if (!IO_Functions.exists_PlaylistName(candidate)) {
                            newName = candidate;
                            break;
                        } else {
                            candidate = newName + "-" + counter;
                            counter++;
                        }
                    }
                }
                // Downloads and parses the playlist from the URL; the cancel check after it drops
                // the result if the user left meanwhile.
                IO_Functions.downloaded_List = IO_Functions.addNewPlaylist(newName, m3uUrl);
                if (canceled) {
                    IO_Functions.downloaded_List = null;
                }
                if (IO_Functions.downloaded_List != null) {
                    DB_Playlists db = new DB_Playlists(MovApplication.getAppContext());
                    db.addPlaylist(IO_Functions.downloaded_List);
                    TagLogger.log("tag_adding", "downloaded_List.Channels.size = " + IO_Functions.downloaded_List.Channels.size());
                    IO_Functions.new_list_PlaylistsItems.add(IO_Functions.downloaded_List);
                    TagLogger.log("tag_adding", "addd = " + IO_Functions.getPlaylist_byName(IO_Functions.downloaded_List.Title).ID);
                    TagLogger.log("tag_adding", "count a= " + IO_Functions.new_list_PlaylistsItems.size());
                    IO_Functions.new_list_PlaylistsItems.set(0, db.getAllChannels());
                    db.close();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ((MainActivity) MainActivity.staticContext).tabFragment1.mAdapter.notifyDataSetChanged();
                            TagLogger.log("tag_adding", "tabFragment1.mAdapter.notifyDataSetChanged");
                            classPlaylist temp_add = IO_Functions.getPlaylist_byName(IO_Functions.downloaded_List.Title);
                            if (temp_add != null) {
                                IO_Functions.nowPlaying_Playlist = temp_add;
                                ((MainActivity) MainActivity.staticContext).viewPager.setCurrentItem(1, false);
                            }
                            IO_Functions.downloaded_List = null;
                            TagLogger.log("tag_adding", "count b= " + IO_Functions.new_list_PlaylistsItems.size());
                            QuickAddLastM3UActivity.this.onFinish();
                        }
                    });
                    return;
                }
                onFinish();
            } catch (Exception e) {
                when_Not_Found_M3U();
            }
        }
    }

    /**
     * Updates an existing playlist from the URL instead of adding a new one; unlike the add paths,
     * this method makes no DB_Playlists write or shared-list insert itself.
     */
    private void when_update_M3U(String m3uUrl, String fileName) {
        TagLogger.log("tag_update", "when_update_M3U");
        if (!canceled) {
            try {
                // A name containing one of the three predefined names is replaced by that name
                // plus the current " dd.MM.yy" date, dropping any other text such as an older
                // date.
                if (fileName.contains("قنوات عربية")) {
                    Date date = Calendar.getInstance().getTime();
                    fileName = "قنوات عربية " + DateFormat.format("dd", date) + "." + DateFormat.format("MM", date) + "." + DateFormat.format("yy", date);
                } else if (fileName.contains("قنوات عالمية")) {
                    Date date = Calendar.getInstance().getTime();
                    fileName = "قنوات عالمية " + DateFormat.format("dd", date) + "." + DateFormat.format("MM", date) + "." + DateFormat.format("yy", date);
                } else if (fileName.contains("قنوات رياضية")) {
                    Date date = Calendar.getInstance().getTime();
                    fileName = "قنوات رياضية " + DateFormat.format("dd", date) + "." + DateFormat.format("MM", date) + "." + DateFormat.format("yy", date);
                }
                IO_Functions.downloaded_List = IO_Functions.updatePlaylist(fileName, m3uUrl);
                TagLogger.log("tag_update", "downloaded_Listqx = " + fileName + " | " + m3uUrl);
                if (canceled) {
                    IO_Functions.downloaded_List = null;
                }
                if (IO_Functions.downloaded_List != null) {
                    TagLogger.log("tag_update", "downloaded_List.size = " + IO_Functions.downloaded_List.Channels.size());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // With no id given, the playlist is found by title; otherwise by the
                            // stored id.
                            if (QuickAddLastM3UActivity.update_playlist_id == -5) {
                                TagLogger.log("tag_update_error", "title= " + IO_Functions.downloaded_List.Channels.size());
                                classPlaylist playlist_byName = IO_Functions.getPlaylist_byName(IO_Functions.downloaded_List.Title);
                                if (playlist_byName != null) {
                                    IO_Functions.nowPlaying_Playlist = playlist_byName;
                                    TagLogger.log("tag_update_error", "null=" + IO_Functions.nowPlaying_Playlist.Channels.size());
                                } else {
                                    TagLogger.log("tag_update_error", "null");
                                }
                            } else {
                                TagLogger.log("tag_update_error", "2");
                                classPlaylist temp_add = IO_Functions.getPlaylist_byID(QuickAddLastM3UActivity.update_playlist_id);
                                if (temp_add != null) {
                                    IO_Functions.nowPlaying_Playlist = temp_add;
                                }
                                // Reset after use so the next update falls back to the title
                                // lookup.
                                QuickAddLastM3UActivity.update_playlist_id = -5;
                            }
                            ((MainActivity) MainActivity.staticContext).viewPager.setCurrentItem(1, false);
                            QuickAddLastM3UActivity.this.onFinish();
                        }
                    });
                    return;
                }
                onFinish();
            } catch (Exception e) {
                when_Not_Found_M3U();
            }
        }
    }

    /**
     * Listener exceptions are swallowed so finish() still runs.
     */
    private void onFinish() {
        try {
            if (interface_onQuickAddFinish != null) {
                interface_onQuickAddFinish.OnQuickAddFinish();
            }
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Callback run from onFinish as the activity closes.
     */
    public interface OnQuickAddFinishListener {
        void OnQuickAddFinish();
    }

    /**
     * Static, so the listener stays registered across instances until replaced; passing null
     * disables the callback.
     */
    public static void setOnQuickAddFinishListener(OnQuickAddFinishListener listener) {
        interface_onQuickAddFinish = listener;
    }
}
