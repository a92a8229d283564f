/*
 * Adds one movie entry, picked by title from a downloaded list, to a stored playlist on a
 * background thread, then shows that playlist in MainActivity. onCreate applies the saved
 * orientation, language and theme, reads list_name, name and url from the intent, and starts the
 * worker. The worker downloads the list through IO_Functions.addNewPlaylist and finds the entry
 * whose title matches name. It then does one of three things: builds a new "movie" playlist
 * holding only that entry, updates the matching entry in the playlist stored under list_name, or
 * appends the entry there. Each branch saves through DB_Playlists, refreshes the shared
 * IO_Functions playlist list, switches MainActivity to tab 1 and closes this screen, re-checking
 * isStop between steps.
 */
package com.lanbenia.mov;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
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

public class QuickAddMovieActivity extends AppCompatActivity {


    /**
     * Read by the worker before each write and UI step; setup_OnCreate sets it to false right
     * before the thread starts.
     */
    private boolean isStop = false;

    Thread thread_main;

    /**
     * Intent values: list_name names the target playlist, name is the title to look for, and url
     * is the list to download and also the base of the icon path (url plus "_i").
     */
    String list_name;
    String name;
    String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Orientation and locale are applied before super.onCreate and setContentView so the
        // inflated layout already uses the chosen language's strings.
        setup_Locale();

        // The theme must be set before super.onCreate to take effect on this window.
        setTheme(MainActivity.mThemeID);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_add_last_m3u);

        setup_OnCreate();
    }


    private void setup_OnCreate(){
        try {
            list_name = getIntent().getStringExtra("list_name");
            // The worker calls toLowerCase on name, so the intent must carry a "name" extra.
            name = getIntent().getStringExtra("name");
            url = getIntent().getStringExtra("url");

        }catch (Exception e){}

        ((TextView)findViewById(R.id.textView)).setText(R.string.quick_add_m3u_last_file_opened);
        // The cancel button is hidden, so this screen offers no way to stop the worker.
        findViewById(R.id.button_quick_add_cancel).setVisibility(View.INVISIBLE);

        isStop = false;

        start_download();
    }



    /**
     * Scans the language table for the entry equal to MainActivity.language and applies its locale
     * code, lower-cased, to this activity's resources; if no entry matches, the current locale
     * stays.
     */
    private void setup_Locale(){
        try {
            setRequestedOrientation(MainActivity.currentRotation);
        }catch (Exception e){}

        for (int i = 0; i< LanguageButton.language_count; i++) {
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

    /**
     * Runs the whole download-and-store sequence off the UI thread; views are touched only through
     * runOnUiThread calls.
     */
    private void start_download(){

        thread_main = new Thread(new Runnable() {
            @Override
            public void run() {

                // A null result, meaning the download or parse produced no list, skips every
                // branch and falls through to the final finish.
                IO_Functions.downloaded_List = IO_Functions.addNewPlaylist(list_name,url);

                if (IO_Functions.downloaded_List != null && !isStop) {

                    Channel_Item c_item = null;
                    // The first match wins, and case is ignored: a name of "alien" matches a
                    // channel titled "Alien".
                    for (Channel_Item item: IO_Functions.downloaded_List.Channels)
                        if (item.getTitle().toLowerCase().equals(name.toLowerCase())) {
                            c_item = item;
                            break;
                        }


                    if (c_item != null && !isStop) {


                        // A null result means no playlist is stored under this name yet, so a new
                        // one is created.
                        final classPlaylist old_classPlaylist = IO_Functions.getPlaylist_byName(list_name);
                        if (old_classPlaylist == null && !isStop) {

                            Date time = Calendar.getInstance().getTime();
                            // The ID is the epoch milliseconds plus getYear, getMonth and getDay
                            // (years since 1900, month 0–11, weekday 0–6), written in decimal.
                            String new_ID =  ""+(time.getYear()+time.getMonth()+time.getDay()+time.getTime());


                            ArrayList<Channel_Item> channel_items = new ArrayList<>();
                            // The channel ID is the playlist ID with "0" appended: for example,
                            // playlist ID 12345 gives channel 123450. The channel is placed at
                            // position 0 of its new parent.
                            channel_items.add(new Channel_Item(Long.parseLong(new_ID+"0"), Long.parseLong(new_ID), c_item.getTitle(), list_name, c_item.getURL(), -1, -1, 0, "0", url+"_i"));


                            // The order value is the current number of shared playlists.
                            final classPlaylist new_category = new classPlaylist(Long.parseLong(new_ID), list_name,"movie",IO_Functions.new_list_PlaylistsItems.size(),channel_items);

                            if (!isStop) {
                                final DB_Playlists dbPlaylists = new DB_Playlists(MovApplication.getAppContext());

                                // The playlist is saved to the database first, then appended to
                                // the shared list. Slot 0 of that list is then reloaded from
                                // getAllChannels so it reflects the write.
                                dbPlaylists.addPlaylist(new_category);

                                IO_Functions.new_list_PlaylistsItems.add(new_category);

                                IO_Functions.new_list_PlaylistsItems.set(0,dbPlaylists.getAllChannels());
                                dbPlaylists.close();
                            }

                            try {
                                ((MainActivity) MainActivity.staticContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {


                                        if (!isStop) {

                                            // Marks the new playlist as playing, jumps to tab 1
                                            // without animation and reloads the first tab's list.
                                            IO_Functions.nowPlaying_Playlist = new_category;

                                            ((MainActivity) MainActivity.staticContext).viewPager.setCurrentItem(1, false);
                                            ((MainActivity) MainActivity.staticContext).tabFragment1.refreshAdapter();
                                        }

                                    }
                                });
                            }catch (Exception e){}


                            finish();
                        }
                        else{
                            if (!isStop) {
                                // The playlist already exists: if it holds a channel with this
                                // title, that channel's URL and icon are replaced; otherwise a new
                                // channel is appended.
                                Channel_Item channel_item = old_classPlaylist.getChannel_byName(c_item.getTitle());


                                if (channel_item != null && !isStop) {


                                    // The status text is changed on the UI thread because this
                                    // code runs on the worker.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((TextView)findViewById(R.id.textView)).setText(R.string.quick_add_m3u_last_file_update);
                                        }
                                    });

                                    // The edit is made on the stored playlist object, then the
                                    // whole playlist is written to the database and to
                                    // IO_Functions, and slot 0 is reloaded.
                                    channel_item.setURL(c_item.getURL());
                                    channel_item.setIconPath(url+"_i");
                                    old_classPlaylist.editChannel(channel_item);

                                    DB_Playlists dbPlaylists = new DB_Playlists(MovApplication.getAppContext());
                                    dbPlaylists.editplaylist(old_classPlaylist);
                                    IO_Functions.editPlaylist(old_classPlaylist);
                                    IO_Functions.new_list_PlaylistsItems.set(0,dbPlaylists.getAllChannels());
                                    dbPlaylists.close();
                                }
                                else if (!isStop) {

                                    // The channel ID comes from newChannelID. The count
                                    // becomes its position.
                                    Channel_Item new_channel_item = new Channel_Item(old_classPlaylist.newChannelID(), old_classPlaylist.ID, c_item.getTitle(), old_classPlaylist.Title, c_item.getURL(), -1, -1, old_classPlaylist.getChannelsCount(), "0",url+"_i");
                                    old_classPlaylist.Channels.add(new_channel_item);


                                    DB_Playlists dbPlaylists = new DB_Playlists(MovApplication.getAppContext());
                                    dbPlaylists.editplaylist(old_classPlaylist);
                                    IO_Functions.editPlaylist(old_classPlaylist);
                                    IO_Functions.new_list_PlaylistsItems.set(0,dbPlaylists.getAllChannels());
                                    dbPlaylists.close();
                                }

                                try {
                                    ((MainActivity) MainActivity.staticContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {


                                            if (!isStop) {

                                                IO_Functions.nowPlaying_Playlist = old_classPlaylist;

                                                ((MainActivity) MainActivity.staticContext).viewPager.setCurrentItem(1, false);
                                                ((MainActivity) MainActivity.staticContext).tabFragment1.refreshAdapter();
                                            }
                                        }
                                    });
                                }catch (Exception e){}


                                finish();
                            }
                        }
                    }
                }

                // Reached on every path, including a failed download or a missing title, so the
                // screen always closes.
                finish();

            }
        });

        thread_main.start();

    }
}
