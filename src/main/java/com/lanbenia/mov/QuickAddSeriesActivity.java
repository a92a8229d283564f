/*
 * Downloads a series list and either adds it as a new playlist or refreshes the stored playlist
 * whose address has the same ending, then shows it in MainActivity's tab 1. onCreate applies
 * orientation, language and theme, wires the cancel button to the back handler, and reads name and
 * url from the intent. setup_Extras builds a lookup key from the last one or two url path segments
 * and starts the worker. On refresh, the stored favorites are copied by title onto the downloaded
 * channels, which then replace the stored ones under the stored playlist's ID. Back or cancel
 * clears isThreadAlive, which the worker checks between steps; any exception in the worker shows
 * an error toast and closes the screen.
 */
package com.lanbenia.mov;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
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
import java.util.Locale;

public class QuickAddSeriesActivity extends AppCompatActivity {

    /**
     * id stays empty when url contains no "/", and an empty id makes the worker close the screen
     * at once.
     */
    String name = "", url = "", id ="";

    /**
     * Volatile because the UI thread clears it while the worker thread reads it.
     */
    volatile boolean isThreadAlive = true;

    TextView textView_wait;
    Button button_cancel;

    Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setup_Locale();

        setTheme(MainActivity.mThemeID);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_add_series);

        setup_views();
        setup_Extras();
    }


    @Override
    public void onBackPressed() {

        try {
            // The flag is cleared before the interrupt so the worker skips any later writes even
            // if the interrupt does not break a blocking call.
            isThreadAlive = false;
            if (thread != null)
                thread.interrupt();
        }
        catch (Exception e) {}
        super.onBackPressed();
        finish();
    }





    /**
     * Applies MainActivity's orientation and the locale whose table entry equals
     * MainActivity.language; the system locale stays if none matches.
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

    private void setup_views(){
        textView_wait = (TextView)findViewById(R.id.textView);
        button_cancel = (Button)findViewById(R.id.button_quick_add_cancel);

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through onBackPressed so the worker is stopped the same way as with
                // the back key.
                QuickAddSeriesActivity.this.onBackPressed();
            }
        });
    }

    private void setup_Extras(){
        try {
            name = getIntent().getStringExtra("name");
            url = getIntent().getStringExtra("url");
        }catch (Exception e){
            // finish only asks for the screen to close, so the method still goes on to split url.
            finish();
        }

        String [] split = url.split("/");
        if (split.length>=3)
            id = split[split.length - 2] + "/" + split[split.length - 1];
        else if (split.length>1)
            id=  "/" + split[split.length - 1];
        start_Worker();
    }

    private void start_Worker(){

        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    if (!id.trim().isEmpty() && isThreadAlive){
                        // Finds a stored playlist by the ending of its address; null means this
                        // series is not stored yet.
                        final classPlaylist playlist_from_db = IO_Functions.getPlaylist_by_id_end_of_url(id);

                        if (isThreadAlive) {
                            if (playlist_from_db == null) {
                                // A new series is stored as downloaded, under the ID and title the
                                // download produced.
                                final classPlaylist playlist = IO_Functions.addNewPlaylist(name, url);
                                if (playlist != null && isThreadAlive) {
                                    DB_Playlists dbPlaylists = new DB_Playlists(MovApplication.getAppContext());
                                    dbPlaylists.addPlaylist(playlist);
                                    IO_Functions.new_list_PlaylistsItems.add(playlist);
                                    // Slot 0 of the shared list is reloaded from the database
                                    // after each write.
                                    IO_Functions.new_list_PlaylistsItems.set(0,dbPlaylists.getAllChannels());
                                    dbPlaylists.close();

                                    IO_Functions.nowPlaying_Playlist = playlist;

                                    try {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((MainActivity)MainActivity.staticContext).viewPager.setCurrentItem(1);
                                            }
                                        });
                                    }catch (Exception e) {}
                                }


                                finish();
                            } else {


                                // A stored copy exists, so the status text switches to the update
                                // message while the list downloads again.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        textView_wait.setText(getString(R.string.quick_add_m3u_last_file_update));

                                    }
                                });
                                // remember favorites of the existing playlist so they survive the update
                                final ArrayList<Channel_Item> favorite_channels = new ArrayList<>();
                                for (Channel_Item item : playlist_from_db.Channels){
                                    // A favorite value other than -1 marks a channel as a
                                    // favorite.
                                    if (item.getFavorite() != -1)
                                        favorite_channels.add(item);
                                }


                                final classPlaylist playlist = IO_Functions.addNewPlaylist(name, url);
                                if (playlist != null && isThreadAlive) {

                                    // The stored playlist keeps its own ID and takes the
                                    // downloaded source and title.
                                    playlist_from_db.Source = playlist.Source;
                                    playlist_from_db.Title = playlist.Title;

                                    for (Channel_Item item : favorite_channels){

                                        // Favorites are carried over by title; a favorite whose
                                        // title is missing from the new download is dropped.
                                        Channel_Item channel = playlist.getChannel_byName(item.getTitle());
                                        if (channel != null)
                                            channel.setFavorite(item.getFavorite());
                                    }

                                    // The downloaded channels replace the stored ones as a whole,
                                    // so channels no longer in the source disappear.
                                    playlist_from_db.Channels = playlist.Channels;
                                    // Channels are re-parented to the kept ID so they link to playlist_from_db,
                                    // not to the freshly downloaded playlist.
                                    for (Channel_Item item :playlist_from_db.Channels)
                                        item.setID_Parent(playlist_from_db.ID);

                                    DB_Playlists dbPlaylists = new DB_Playlists(MovApplication.getAppContext());
                                    // The stored record is rewritten in place, so its database row
                                    // keeps the same ID.
                                    dbPlaylists.editplaylist(playlist_from_db);
                                    IO_Functions.new_list_PlaylistsItems.set(0,dbPlaylists.getAllChannels());
                                    dbPlaylists.close();


                                    IO_Functions.nowPlaying_Playlist = playlist_from_db;

                                    try {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((MainActivity)MainActivity.staticContext).viewPager.setCurrentItem(1);

                                                // Both tabs are reloaded; a failure here is ignored
                                                // so the screen still closes.
                                                try {
                                                    ((MainActivity) MainActivity.staticContext).tabFragment1.refreshAdapter();
                                                    ((MainActivity) MainActivity.staticContext).tabFragment2.refreshAdapter();
                                                }catch (Exception e){}
                                            }
                                        });
                                    }catch (Exception e){}
                                }

                                finish();
                            }
                        }
                    }
                    // With no key there is nothing to add, so the wait screen closes.
                    else finish();
                }catch (Exception e){
                    // Any failure in lookup, download or saving ends here: an error toast is shown
                    // and the screen closes.
                    MainActivity.showToast(getString(R.string.quick_add_m3u_last_file_error));
                    finish();
                }
            }
        });

        thread.start();




    }
}
