/*
 * Shows a wait screen that takes a playlist name and URL from the launching intent and, on a
 * background thread, either adds the playlist or refreshes a stored one, then closes. Language and
 * orientation are applied before the layout is inflated; then the views are set up and the extras
 * are read, which turns the URL tail into a lookup id and starts the worker. The worker looks up
 * the database by that id. If nothing is found it loads the playlist from the URL and stores it;
 * otherwise it reloads it and carries favorites over into the stored record. Both paths rebuild
 * slot 0 of the shared list in IO_Functions, set the now-playing playlist, switch MainActivity's
 * pager to page 1 on the UI thread and finish. Back or cancel clears the volatile isThreadAlive
 * flag, which the worker checks between steps.
 */
package com.lanbenia.mov;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbenia.mov.Channels.Channel_Item;
import com.lanbenia.mov.Database.DB_Playlists;
import com.lanbenia.mov.Database.classPlaylist;
import com.lanbenia.mov.LanguageButton.LanguageButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class QuickAddChannelsActivity extends AppCompatActivity {

    /**
     * Starts with the layout's wait text; the worker replaces it through runOnUiThread when an
     * existing playlist is being refreshed.
     */
    TextView textView_wait;
    Button button_cancel;
    Thread thread;

    String name = "";
    String url = "";
    /**
     * Holds the last two path segments of the URL, used to find an already stored playlist; when
     * the URL has no slash it stays empty and the worker finishes at once.
     */
    String id = "";
    /**
     * Volatile so the worker sees a write made on the UI thread; it is checked only at fixed
     * points, so a download already running still completes.
     */
    volatile boolean isThreadAlive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locale must be set before setContentView so the layout inflates with the chosen
        // language's resources.
        setup_Locale();

        // The theme has to be set before super.onCreate for it to apply to the window.
        setTheme(MainActivity.mThemeID);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_add_channels);

        setup_views();
        setup_Extras();
    }

    @Override
    public void onBackPressed() {
        // stop the thread
        try {
            // The flag is cleared before the interrupt, so the worker skips its database writes
            // even if the interrupt does not stop a blocking load.
            isThreadAlive = false;
            if (thread != null) thread.interrupt();
        } catch (Exception e) {
        }

        super.onBackPressed();

        // close activity
        finish();
    }

    private void setup_Locale() {
        // set orientation
        try {
            // Follows the rotation held by MainActivity; any failure is ignored and the default
            // orientation stays.
            setRequestedOrientation(MainActivity.currentRotation);
        } catch (Exception ex) {
        }

        // Find current Locale
        for (int i = 0; i < LanguageButton.language_count; i++) {
            // The index that matches in textLanguagesValue selects the code in localeCodes. The
            // loop stops at the first match, and with no match the configuration is left
            // unchanged.
            if (MainActivity.language.equals(LanguageButton.textLanguagesValue[i])) {
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.setLocale(new Locale(LanguageButton.localeCodes[i].toLowerCase()));
                res.updateConfiguration(conf, dm);
                break;
            }
        }

    }

    private void setup_views() {
        textView_wait = (TextView) findViewById(R.id.textView);
        button_cancel = (Button) findViewById(R.id.button_quick_add_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel uses the same path as Back, so it also stops the worker.
                onBackPressed();
            }
        });
    }

    private void setup_Extras() {
        // get extra data
        try {
            name = getIntent().getStringExtra("name");
            url = getIntent().getStringExtra("url");
        } catch (Exception e) {
            finish();
        }
        // The name may be replaced by a date-stamped title for known channel-list URLs.
        name = setChannelListTitle(name, url);
        // id is built from the last two parts of the url
        String[] temp = url.split("/");
        if (temp.length >= 3)
            id = temp[temp.length - 2] + "/" + temp[temp.length - 1];
        else if (temp.length > 1)
            id = "/" + temp[temp.length - 1];

        start_Worker();
    }

    private void start_Worker() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Trimming makes an id made only of whitespace count as empty.
                    if (!id.trim().isEmpty() && isThreadAlive) {
                        classPlaylist playlist;
                        // search db by id
                        classPlaylist playlist_from_db;
                        playlist_from_db = IO_Functions.getPlaylist_by_id_end_of_url(id);
                        if (playlist_from_db == null && isThreadAlive) {
                            // load playlist from url
                            playlist = IO_Functions.addNewPlaylist(name, url);
                            // A null result means loading failed: nothing is saved, but the
                            // activity still finishes.
                            if (playlist != null && isThreadAlive) {
                                // Save in database
                                DB_Playlists db_playlists = new DB_Playlists(MovApplication.getAppContext());
                                // The insert comes before getAllChannels so that the rebuilt slot
                                // 0, which holds every channel, includes the new ones.
                                db_playlists.addPlaylist(playlist);
                                // add to playlist list
                                IO_Functions.new_list_PlaylistsItems.add(playlist);
                                // replace the first item with all channels
                                IO_Functions.new_list_PlaylistsItems.set(0, db_playlists.getAllChannels());
                                // close db
                                db_playlists.close();
                                // set now_playing_channel
                                IO_Functions.nowPlaying_Playlist = playlist;
                                try {
                                    // Pager changes touch views, so they must run on the UI
                                    // thread; a failed cast or a missing MainActivity is ignored.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Switch to second ViewPager
                                            ((MainActivity) MainActivity.staticContext).viewPager.setCurrentItem(1);
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                            // Finish Activity
                            finish();
                        } else if (playlist_from_db != null) {
                            // Update file
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textView_wait.setText(getString(R.string.quick_add_m3u_last_file_update));
                                }
                            });
                            // remember favorite channels of the stored playlist
                            ArrayList<Channel_Item> favorite_channels = new ArrayList<>();
                            // Favorites are collected before reloading because the stored Channels
                            // list is replaced further down.
                            for (Channel_Item item : playlist_from_db.Channels) {
                                // consider channel as favorite if its "favorite_flag" != -1
                                if (item.getFavorite() != -1) {
                                    // Any value other than -1 counts as a favorite, and that exact
                                    // value is copied over later.
                                    favorite_channels.add(item);
                                }
                            }
                            // get new list
                            playlist = IO_Functions.addNewPlaylist(name, url);
                            if (playlist != null && isThreadAlive) {
                                // update old data
                                playlist_from_db.Source = playlist.Source;
                                playlist_from_db.Title = playlist.Title;
                                // set favorites
                                Channel_Item channel;
                                for (Channel_Item fav_channel : favorite_channels) {
                                    // Matching is by title only, so a channel renamed at the
                                    // source loses its favorite value.
                                    channel = playlist.getChannel_byName(fav_channel.getTitle());
                                    if (channel != null) channel.setFavorite(fav_channel.getFavorite());
                                }
                                playlist_from_db.Channels = playlist.Channels;
                                // set parent id
                                for (Channel_Item item : playlist_from_db.Channels) {
                                    // The freshly loaded channels carry no link to the stored
                                    // record, so each is given the stored playlist's ID before the
                                    // edit.
                                    item.setID_Parent(playlist_from_db.ID);
                                }
                                // Save in database
                                DB_Playlists db_playlists = new DB_Playlists(MovApplication.getAppContext());
                                // Updates the existing record instead of adding one, which avoids
                                // a duplicate playlist for the same URL tail.
                                db_playlists.editplaylist(playlist_from_db);
                                // update channel lists
                                IO_Functions.new_list_PlaylistsItems.set(0, db_playlists.getAllChannels());
                                // close db
                                db_playlists.close();
                                // set now_playing_channel
                                IO_Functions.nowPlaying_Playlist = playlist_from_db;
                                // The tabs show data taken before the edit, so both adapters are
                                // refreshed after switching pages.
                                try {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Show List
                                            ((MainActivity) MainActivity.staticContext).viewPager.setCurrentItem(1);
                                            // Update recycler views
                                            try {
                                                ((MainActivity) MainActivity.staticContext).tabFragment1.refreshAdapter();
                                                ((MainActivity) MainActivity.staticContext).tabFragment2.refreshAdapter();
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                            // Finish Activity
                            finish();
                        }
                    }
                    // With no lookup id there is nothing to add, so the wait screen closes.
                    else finish();
                } catch (Exception ex) {
                    // just show a toast and go back
                    MainActivity.showToast(getString(R.string.quick_add_m3u_last_file_error));
                    // finish
                    finish();
                }
            }
        });
        // start
        thread.start();
    }

    /**
     * For URLs containing one of three channel-list paths, returns a fixed Arabic prefix followed
     * by the current date as two-digit day, month and year joined by dots. Any other URL returns
     * the given name unchanged. The checks run in order and the first match wins.
     */
    private String setChannelListTitle(String channel_list_name, String url) {
        Date date = Calendar.getInstance().getTime();

        if (url.contains("/channels/list_arabic")) {
            channel_list_name = "قنوات عربية " + DateFormat.format("dd", date) + "." + DateFormat.format("MM", date) + "." + DateFormat.format("yy", date);
        } else if (url.contains("/channels/list_world")) {
            channel_list_name = "قنوات عالمية " + DateFormat.format("dd", date) + "." + DateFormat.format("MM", date) + "." + DateFormat.format("yy", date);
        } else if (url.contains("/channels/list_sport")) {
            channel_list_name = "قنوات رياضية " + DateFormat.format("dd", date) + "." + DateFormat.format("MM", date) + "." + DateFormat.format("yy", date);
        }

        return channel_list_name;
    }

}
