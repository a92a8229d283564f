/*
 * Holds app-wide static state and helpers: storage paths, the loaded playlists, the favorite and
 * recent channel lists read through DB_Playlists, lookups over those lists, and getters and
 * setters over the default SharedPreferences. Playlists are built by parsing an M3U source into
 * Channel_Item objects whose IDs come from the current time. updatePlaylist also carries favorite
 * flags over from PlaylistsItems_update, which callers fill beforehand and which it empties after
 * a successful parse. Most lookups scan new_list_PlaylistsItems, so they find nothing until
 * load_Playlists or other code has filled it. The nested mPreferences class wraps each setting as
 * a get/set pair, adMob_Premium shows prompt dialogs and counts clicks, and casting volume changes
 * are held in 0–100 and pushed to MainActivity and AnyCast.
 */
package com.lanbenia.mov;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanbenia.mov.Channels.Channel_Item;
import com.lanbenia.mov.Database.DB_Playlists;
import com.lanbenia.mov.Database.classPlaylist;
import com.lanbenia.mov.M3U.M3UItem;
import com.lanbenia.mov.M3U.M3UParser;
import com.lanbenia.mov.M3U.M3UPlaylist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class IO_Functions {
    /**
     * Built once, when the class loads, from the external storage root. Later changes to the
     * storage location are not picked up unless this field is reassigned.
     */
    public static String dir_Main = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppVendor/Mov/temp/";
    /**
     * A subfolder of dir_Main. check_and_create_dirs deletes and recreates it on every call, so
     * anything stored here does not outlive that call.
     */
    public static String dir_TempDownloadM3U = dir_Main + "dm3u/";
    public static boolean isPremiumVersion = false;
    public static boolean isExternalVersion = false;
    public static boolean enableADprotector = true;
    /**
     * Written as a side effect of set_FileNameNowTime and holds the same string that method
     * returns.
     */
    public static String fil_last_m3u_downloaded_list = "";
    public static classPlaylist downloaded_List;
    public static int maxChannelsCount = 160000;
    /**
     * The three tab sort values are loaded by both getPreferenceValues methods and saved by both
     * writeToPreference methods. The outer pair and the mPreferences pair use different key
     * sources but read and write these same fields.
     */
    public static int value_tab1_sort = 0;
    public static int value_tab2_sort = 0;
    public static int value_tab4_sort = 0;
    public static ArrayList<classPlaylist> multiselect_list_PlaylistsItems = new ArrayList<>();
    public static Channel_Item selected_ChannelItem = null;
    public static boolean isMultiselect_tab1 = false;

    /**
     * Built during class initialisation and calls MovApplication.getAppContext() to fetch a string
     * resource. The application context must therefore be usable before any member of this class
     * is first touched, or initialisation fails. The playlist starts with ID 1, an empty source,
     * -1 as its fourth argument and no channels.
     */
    public static classPlaylist nowPlaying_Playlist = new classPlaylist(Long.valueOf(1), MovApplication.getAppContext().getString(R.string.tab_allchannels), "", -1, new ArrayList<Channel_Item>());
    public static Channel_Item nowPlaying_Channel = null;

    /**
     * load_Favorites and load_Recent replace these references outright rather than refilling them,
     * so code holding an older reference keeps seeing the old list. editChannel_favorite updates
     * the items in place.
     */
    public static ArrayList<Channel_Item> list_Favorites = new ArrayList<>();
    public static ArrayList<Channel_Item> list_Recent = new ArrayList<>();

    /**
     * The main in-memory list of playlists. findChannelByID, the getPlaylist_* lookups,
     * exists_PlaylistName* and editChannel_favorite all scan it, and its size becomes the fourth
     * argument of each newly built playlist.
     */
    public static ArrayList<classPlaylist> new_list_PlaylistsItems = new ArrayList<>();

    /**
     * Input for updatePlaylist: the channels of the previous version of a playlist, whose favorite
     * values are copied onto same-titled channels. updatePlaylist clears it after a successful
     * parse.
     */
    public static ArrayList<Channel_Item> PlaylistsItems_update = new ArrayList<>();

    /**
     * Fixed marker strings. The %!## and ##!% wrappers make a clash with an ordinary channel title
     * or URL unlikely.
     */
    public static String code_CopyLink = "%!##copytoclipboard##!%";
    public static String code_GotoPlaylist = "%!##gotoplaylist##!%";
    public static String code_AllChannelsList = "%!##allchannelssource##!%";
    public static String code_ScreenAlways_OnOff = "%!##screenalways##!%";
    public static String code_FullScreen = "%!##fullscreen##!%";
    public static String code_RotateScreen = "%!##rotatescreen##!%";
    public static String code_Record = "%!##record##!%";

    public static String eMailAddress = "feedback@appvendor.example";

    public static boolean isPlaying = false;

    /**
     * Casting volume as a percentage. setVolumeCasting, volumeCasting_up and volumeCasting_down
     * keep it within 0–100.
     */
    public static int volumeCasting = 100;

    public static boolean check_and_create_dirs() {
        try {
            // The result of mkdirs is not checked, so a directory that cannot be created still
            // leads to a true return. False comes only from an exception.
            File dir_main = new File(dir_Main);
            if (!dir_main.exists()) dir_main.mkdirs();

            File dir_temp_download_m3u = new File(dir_TempDownloadM3U);
            // The download folder is wiped and then recreated, which empties it on every call. The
            // exists check after the delete normally finds nothing, and mkdirs rebuilds the
            // folder.
            deleteRecursive(dir_temp_download_m3u);
            if (!dir_temp_download_m3u.exists()) dir_temp_download_m3u.mkdirs();

        } catch (Exception _ex) {
            // Any exception, such as a SecurityException from the file system, ends here and is
            // reported as false. Directories made before the failure stay in place.
            return false;
        }

        return true;
    }

    static boolean deleteRecursive(File fileOrDirectory) {
        try {

            // Children are deleted first because File.delete cannot remove a non-empty directory.
            // Recursion therefore works depth-first and empties each folder before the delete
            // below reaches it.
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    try {
                        // A failure on one child is swallowed so the remaining siblings are still
                        // tried. The parent's own delete may then fail silently if something is
                        // left inside.
                        deleteRecursive(child);
                    } catch (Exception ex) {
                    }

            // The boolean from delete is ignored, so the method returns true even when nothing was
            // removed. Calling it on a path that does not exist is harmless: isDirectory is false
            // and delete just returns false.
            fileOrDirectory.delete();
        } catch (Exception ex) {
            // Reached if listFiles returns null for an unreadable directory and the loop then
            // throws, or on any other exception. Nothing past that point is deleted.
            return false;
        }

        return true;
    }

    public static String set_FileNameNowTime() {
        // Uses the deprecated Date getters: getDay is the day of the week (0–6), getMonth is
        // zero-based and getYear counts years since 1900. The fields are joined with no
        // separators.
        Date date = Calendar.getInstance().getTime();
        // Example: second 5, minute 7, hour 14, weekday 2 and month 0 give "temp_5714_20" followed
        // by the year field. Because there are no separators, different times can produce the same
        // name.
        fil_last_m3u_downloaded_list = "temp_" + date.getSeconds() + date.getMinutes() + date.getHours() + "_" + date.getDay() + date.getMonth() + date.getYear();
        // The string is built a second time from the same Date object, so it always equals the
        // value just stored in the field.
        return "temp_" + date.getSeconds() + date.getMinutes() + date.getHours() + "_" + date.getDay() + date.getMonth() + date.getYear();

    }

    /*
  #############################################################################################
                                        DATABASE LOAD FUNCTIONS
  #############################################################################################
   */

    public static void load_Playlists() {
        // A new database helper is opened per call and closed before returning. Nothing is kept
        // open between loads.
        DB_Playlists dbPlaylists = new DB_Playlists(MovApplication.getAppContext());

        try {
            // On success the field points to a fresh list from the database. If getAllPlaylists
            // throws, the exception is swallowed and the previously loaded list stays in place.
            new_list_PlaylistsItems = dbPlaylists.getAllPlaylists();
        } catch (Exception ex) {
        }
        dbPlaylists.close();
    }

    public static void load_Favorites() {
        DB_Playlists dB_Playlists = new DB_Playlists(MovApplication.getAppContext());
        // Replaces the favorites list with what the database returns. Unlike load_Playlists there
        // is no try block, so an exception propagates to the caller.
        list_Favorites = dB_Playlists.getFavoriteList();
        dB_Playlists.close();
    }

    public static void load_Recent() {
        DB_Playlists dB_Playlists = new DB_Playlists(MovApplication.getAppContext());
        // Same pattern for the recent list. sort() orders this list in memory afterwards if it is
        // called.
        list_Recent = dB_Playlists.getRecentList();
        dB_Playlists.close();
    }

    /*
     #############################################################################################
                                        FIND CHANNEL/PLAYLIST BY....
     #############################################################################################
      */
    public static Channel_Item findChannelByID(String _id) {
        // Only the first playlist in the list is searched, and IDs are compared as strings.
        // Example: "42" matches a channel whose ID is 42L. A null or empty list, or no match,
        // gives null.
        if (new_list_PlaylistsItems != null && new_list_PlaylistsItems.size() > 0)
            for (Channel_Item _channel : new_list_PlaylistsItems.get(0).Channels)
                if (_channel.getID().toString().equals(_id))
                    return _channel;

        return null;
    }

    public static boolean exists_PlaylistName(String _name) {
        // The comparison ignores case and surrounding spaces: " News " matches a stored "news". A
        // null _name throws before the loop.
        _name = _name.toLowerCase().trim();
        for (classPlaylist tmp : new_list_PlaylistsItems)
            if (tmp.Title.toLowerCase().trim().equals(_name))
                return true;

        return false;
    }

    public static classPlaylist getPlaylist_byUrl(String _url) {
        // Exact, case-sensitive match on the source URL. The first playlist with that source wins,
        // and null means none was found.
        for (classPlaylist tmp : new_list_PlaylistsItems)
            if (tmp.Source.equals(_url))
                return tmp;

        return null;
    }

    public static classPlaylist getPlaylist_byName(String _name) {
        // Same matching as exists_PlaylistName, but returns the first matching playlist instead of
        // a flag.
        _name = _name.toLowerCase().trim();
        for (classPlaylist tmp : new_list_PlaylistsItems)
            if (tmp.Title.toLowerCase().trim().equals(_name))
                return tmp;

        return null;
    }

    public static classPlaylist getPlaylist_byID(long _id) {
        // ID is compared to the primitive long by unboxing, so this is a numeric comparison. The
        // first playlist with that ID is returned.
        for (classPlaylist tmp : new_list_PlaylistsItems)
            if (tmp.ID == _id)
                return tmp;

        return null;
    }

    public static classPlaylist exists_PlaylistName_item(String _name) {
        // The three fixed titles use a case-sensitive substring match with no trimming, so a
        // stored title that merely contains one of them counts. The first playlist in list order
        // wins.
        if (_name.equals("قنوات عربية") || _name.equals("قنوات عالمية") || _name.equals("قنوات رياضية")) {
            for (classPlaylist tmp : new_list_PlaylistsItems)
                if (tmp.Title.contains(_name))
                    return tmp;
        } else {
            // Every other name uses the same exact trimmed, case-insensitive match as
            // getPlaylist_byName.
            _name = _name.toLowerCase().trim();

            for (classPlaylist tmp : new_list_PlaylistsItems)
                if (tmp.Title.toLowerCase().trim().equals(_name))
                    return tmp;
        }

        return null;
    }

    public static classPlaylist getPlaylist_by_id_end_of_url(String _id_url) {
        try {
            _id_url = _id_url.toLowerCase().trim();

            // The first playlist in list order whose source contains the text is returned. Later
            // matches are never considered.
            for (classPlaylist tmp : new_list_PlaylistsItems)
                if (tmp.Source.toLowerCase().trim().contains(_id_url))
                    return tmp;
        } catch (Exception ex) {
        }

        return null;
    }

    public static classPlaylist getPlaylist_by_anyfile_end_of_url(String _id_url, String _title) {
        try {
            _id_url = _id_url.toLowerCase().trim();

            // Adds an exact, case-sensitive title check to the substring source match. Both must
            // hold for the same playlist.
            for (classPlaylist tmp : new_list_PlaylistsItems)
                if (tmp.Source.toLowerCase().trim().contains(_id_url) && tmp.Title.equals(_title))
                    return tmp;
        } catch (Exception ex) {
        }

        return null;
    }

    /*
    #############################################################################################
                                        SORTING FUNCTIONS
    #############################################################################################
     */

    public static void sort() {
        // Sorts the recent list in place, in ascending order of getRecent(). Only list_Recent is
        // affected.
        Collections.sort(list_Recent, new Comparator<Channel_Item>() {
            @Override
            public int compare(Channel_Item o1, Channel_Item o2) {
                // Subtraction yields negative, zero or positive for smaller, equal or larger
                // values. Example: recent values 3 and 7 give -4, so the item with 3 comes first.
                return o1.getRecent() - o2.getRecent();
            }
        });
    }

    /*
    #############################################################################################
                                        PREFERENCE FUNCTIONS
    #############################################################################################
     */
    private static String Pref_Name = "appvendor.playlist.tv";

    public static void getPreferenceValues() {
        SharedPreferences sharedPref = null;
        try {
            // The catch leaves sharedPref null, and the null check then skips loading, so the
            // three fields keep their current values.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
        } catch (Exception ex) {
        }

        if (sharedPref != null) {
            // Uses literal key names, and 0 for any key not yet stored.
            // mPreferences.getPreferenceValues reads the same fields from keys taken from string
            // resources.
            value_tab1_sort = sharedPref.getInt("value_tab1_sort", 0);
            value_tab2_sort = sharedPref.getInt("value_tab2_sort", 0);
            value_tab4_sort = sharedPref.getInt("value_tab4_sort", 0);
        }
    }

    public static void writeToPreference() {
        SharedPreferences.Editor editor = null;
        try {
            // If the editor cannot be obtained, the method silently writes nothing.
            editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
        } catch (Exception ex) {
        }

        if (editor != null) {
            editor.putInt("value_tab1_sort", value_tab1_sort);
            // Each apply schedules every edit made so far on this editor, so the final apply
            // already covers all three values. Intermediate calls only schedule earlier snapshots.
            editor.apply();
            editor.putInt("value_tab2_sort", value_tab2_sort);
            editor.apply();
            editor.putInt("value_tab4_sort", value_tab4_sort);
            editor.apply();
        }
    }

    /*
    #############################################################################################
                                        SETTINGS STORED IN PREFERENCES
    #############################################################################################
     */
    public static class mPreferences {
        /**
         * Twin of the outer getPreferenceValues, but with keys from string resources. Whichever of
         * the two runs last decides the field values.
         */
        public static void getPreferenceValues() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (sharedPref != null) {
                // Missing keys fall back to 0. Keys are looked up through the application context
                // on every call.
                value_tab1_sort = sharedPref.getInt(MovApplication.getAppContext().getString(R.string.pref_key_value_tab1_sort), 0);
                value_tab2_sort = sharedPref.getInt(MovApplication.getAppContext().getString(R.string.pref_key_value_tab2_sort), 0);
                value_tab4_sort = sharedPref.getInt(MovApplication.getAppContext().getString(R.string.pref_key_value_tab4_sort), 0);
            }
        }

        /**
         * The keys match the ones read by mPreferences.getPreferenceValues, so a write here is
         * read back there.
         */
        public static void writeToPreference() {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (editor != null) {
                // As in the outer version, the last apply commits all three puts. The earlier
                // applies only schedule partial snapshots.
                editor.putInt(MovApplication.getAppContext().getString(R.string.pref_key_value_tab1_sort), value_tab1_sort);
                editor.apply();
                editor.putInt(MovApplication.getAppContext().getString(R.string.pref_key_value_tab2_sort), value_tab2_sort);
                editor.apply();
                editor.putInt(MovApplication.getAppContext().getString(R.string.pref_key_value_tab4_sort), value_tab4_sort);
                editor.apply();
            }
        }

        public static String getPreference_Language(Context context) {
            SharedPreferences sharedPref = null;
            try {
                // The caller's context supplies both the preferences and the key string.
                // "noLanguage" is returned both when the key is missing and when the preferences
                // cannot be obtained.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            } catch (Exception ex) {
            }

            if (sharedPref != null)
                return sharedPref.getString(context.getString(R.string.pref_key_language), "noLanguage");
            return "noLanguage";
        }

        public static void setPreference_Language(String _language, Context context) {
            SharedPreferences.Editor editor = null;
            try {
                // Preferences are opened through the application context, while the key text comes
                // from the passed context. Both resolve to the same default preferences file.
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                editor.putString(context.getString(R.string.pref_key_language), _language);
                editor.apply();
            }
        }

        public static String getPreference_Settings_Appearance_Colors() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            // Returns "style_a" when no colour style has been saved or the preferences are
            // unavailable.
            if (sharedPref != null)
                return sharedPref.getString(MovApplication.getAppContext().getString(R.string.pref_key_selected_color), "style_a");
            return "style_a";
        }

        public static void setPreference_Settings_Appearance_Colors(String _color_style) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                editor.putString(MovApplication.getAppContext().getString(R.string.pref_key_selected_color), _color_style);
                editor.apply();
            }
        }

        public static String getPreference_Settings_Appearance_Swipe() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            // Returns "swipe_a" when nothing has been stored or the preferences are unavailable.
            if (sharedPref != null)
                return sharedPref.getString(MovApplication.getAppContext().getString(R.string.pref_key_selected_swipe), "swipe_a");
            return "swipe_a";
        }

        public static void setPreference_Settings_Appearance_Swipe(String _swipe_style) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                editor.putString(MovApplication.getAppContext().getString(R.string.pref_key_selected_swipe), _swipe_style);
                editor.apply();
            }
        }

        /**
         * Cached copies of two settings. The matching load and set methods update them; the
         * AsBoolean variants read storage directly and leave them unchanged.
         */
        public static boolean show_notification = false;
        public static boolean enable_auto_rotate_onstart = false;

        /* ### SHOW NOTIFICATION UTILIES FUNCTIONS ### */
        public static void getPreference_Settings_show_Notification() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Refreshes the cached field from storage, defaulting to false. If the preferences
            // cannot be obtained, the field keeps its previous value.
            if (sharedPref != null)
                show_notification = sharedPref.getBoolean(MovApplication.getAppContext().getString(R.string.pref_key_show_notification), false);
        }

        public static boolean getPreference_Settings_show_NotificationAsBoolean() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A missing key yields false, but a failure to obtain the preferences yields true, so
            // the two fallbacks differ.
            if (sharedPref != null)
                return sharedPref.getBoolean(MovApplication.getAppContext().getString(R.string.pref_key_show_notification), false);
            return true;
        }

        public static void setPreference_Settings_show_Notification(boolean _show) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The cache is updated only when an editor was obtained. If not, both storage and the
            // field stay unchanged.
            if (editor != null) {
                editor.putBoolean(MovApplication.getAppContext().getString(R.string.pref_key_show_notification), _show);
                editor.apply();

                show_notification = _show;
            }
        }

        /* ### AUTO ROTATION UTILIES FUNCTIONS ### */
        public static void getPreference_Settings_enable_auto_rotate_onstart() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Loads the auto-rotate flag into the cached field, false by default. The field is
            // unchanged when the preferences are unavailable.
            if (sharedPref != null)
                enable_auto_rotate_onstart = sharedPref.getBoolean(MovApplication.getAppContext().getString(R.string.pref_key_enable_auto_rotate), false);
        }

        public static boolean getPreference_Settings_enable_auto_rotate_onstart_AsBoolean() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            // As with the notification setting, an absent key gives false and unavailable
            // preferences give true.
            if (sharedPref != null)
                return sharedPref.getBoolean(MovApplication.getAppContext().getString(R.string.pref_key_enable_auto_rotate), false);
            return true;
        }

        public static void setPreference_Settings_enable_auto_rotate_onstart(boolean _enable) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            // The stored value and the cached field change together and only when an editor
            // exists.
            if (editor != null) {
                editor.putBoolean(MovApplication.getAppContext().getString(R.string.pref_key_enable_auto_rotate), _enable);
                editor.apply();

                enable_auto_rotate_onstart = _enable;
            }
        }

        /* ### SHOW ONLINE NOTIFICATION UTILIES FUNCTIONS ### */
        public static void setPreference_id_online_notification(String _id_noti) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                // Stores the notification ID string as given. getPreference_id_online_notification
                // returns "" when nothing has been stored.
                editor.putString(MovApplication.getAppContext().getString(R.string.pref_key_id_online_notification), _id_noti);
                editor.apply();
            }
        }

        public static String getPreference_id_online_notification() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            if (sharedPref != null)
                return sharedPref.getString(MovApplication.getAppContext().getString(R.string.pref_key_id_online_notification), "");
            return "";
        }

        public static void setPreference_show_online_notification(boolean _show_noti) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                editor.putBoolean(MovApplication.getAppContext().getString(R.string.pref_key_show_online_notification), _show_noti);
                editor.apply();
            }
        }

        public static boolean getPreference_show_online_notification() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            // Defaults to true both when nothing is stored and when preferences are unavailable.
            if (sharedPref != null)
                return sharedPref.getBoolean(MovApplication.getAppContext().getString(R.string.pref_key_show_online_notification), true);
            return true;
        }

        /* ### ASPECT RATIO UTILIES FUNCTIONS ### */
        public static int video_aspect_ratio;

        public static void getPreference_Settings_aspect_ratio() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            // The value is stored as a string and parsed here. A non-numeric stored value throws
            // NumberFormatException to the caller, while a missing key parses the default "0".
            if (sharedPref != null)
                video_aspect_ratio = Integer.parseInt(sharedPref.getString(MovApplication.getAppContext().getString(R.string.pref_key_aspect_ratio), "0"));
        }

        public static int getPreference_Settings_aspect_ratio_AsInt() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (sharedPref != null)
                return Integer.parseInt(sharedPref.getString(MovApplication.getAppContext().getString(R.string.pref_key_aspect_ratio), "0"));
            return 3;
        }

        public static void setPreference_aspect_ratio() {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (editor != null) {
                // Always writes "0", whatever the current video_aspect_ratio, so this resets the
                // stored ratio rather than saving the field.
                editor.putString(MovApplication.getAppContext().getString(R.string.pref_key_aspect_ratio), "0");
                editor.apply();
            }
        }

        /* ### SCALE MODE UTILIES FUNCTIONS ### */
        public static int video_scale_mode;

        public static void getPreference_Settings_video_scale_mode() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            // Same string-to-int pattern as the aspect ratio: a missing key gives 0, and a
            // non-numeric value throws from parseInt.
            if (sharedPref != null)
                video_scale_mode = Integer.parseInt(sharedPref.getString(MovApplication.getAppContext().getString(R.string.pref_key_scale_mode), "0"));
        }

        public static int getPreference_Settings_video_scale_mode_AsInt() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Returns the parsed stored value, 0 for a missing key, and 3 only when the
            // preferences cannot be obtained.
            if (sharedPref != null)
                return Integer.parseInt(sharedPref.getString(MovApplication.getAppContext().getString(R.string.pref_key_scale_mode), "0"));
            return 3;
        }

        /* ### START TOUR UTILIES FUNCTIONS ### */
        public static boolean getPreference_StartTour()
        {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            // Both a missing key and unavailable preferences give false.
            if (sharedPref != null)
                return sharedPref.getBoolean(MovApplication.getAppContext().getString(R.string.pref_key_start_tour), false);
            return false;
        }

        public static void setPreference_StartTour(boolean start_tour) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (editor != null) {
                editor.putBoolean(MovApplication.getAppContext().getString(R.string.pref_key_start_tour), start_tour);
                editor.apply();
            }
        }

        /* ### TEMP DATA UTILIES FUNCTIONS ### */
        public static void setPreference_Session_Chromecast(String _val) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                // Stores the cast session string verbatim. The getter returns "" when nothing is
                // stored, so "" is the sign that no session was saved.
                editor.putString(MovApplication.getAppContext().getString(R.string.pref_key_session_chromecast), _val);
                editor.apply();
            }
        }

        public static String getPreference_Session_Chromecast() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            if (sharedPref != null)
                return sharedPref.getString(MovApplication.getAppContext().getString(R.string.pref_key_session_chromecast), "");
            return "";
        }

        public static void setPreference_Session_Anycast(String _val) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                // Same store-and-read pattern for the second session string, again with "" as the
                // empty value.
                editor.putString(MovApplication.getAppContext().getString(R.string.pref_key_session_anycast), _val);
                editor.apply();
            }
        }

        public static String getPreference_Session_Anycast() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            if (sharedPref != null)
                return sharedPref.getString(MovApplication.getAppContext().getString(R.string.pref_key_session_anycast), "");
            return "";
        }

        public static void setPreference_casting_Session_anycast_id(String _val) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                editor.putString(MovApplication.getAppContext().getString(R.string.pref_key_casting_session_anycast_id), _val);
                editor.apply();
            }
        }

        public static String getPreference_casting_Session_anycast_id() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            if (sharedPref != null)
                return sharedPref.getString(MovApplication.getAppContext().getString(R.string.pref_key_casting_session_anycast_id), "");
            return "";
        }

        public static void setPreference_casting_Session_Cursor(int _val) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                // The cursor getter returns -1 when nothing is stored or the preferences are
                // unavailable, so -1 is the no-cursor value.
                editor.putInt(MovApplication.getAppContext().getString(R.string.pref_key_casting_session_cursor), _val);
                editor.apply();
            }
        }

        public static int getPreference_casting_Session_Cursor() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            if (sharedPref != null)
                return sharedPref.getInt(MovApplication.getAppContext().getString(R.string.pref_key_casting_session_cursor), -1);
            return -1;
        }

        public static void setPreference_casting_Session_Url(String _val) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                // Stores the session URL as given. The getter returns "" when none is stored.
                editor.putString(MovApplication.getAppContext().getString(R.string.pref_key_casting_session_url), _val);
                editor.apply();
            }
        }

        public static String getPreference_casting_Session_Url() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            if (sharedPref != null)
                return sharedPref.getString(MovApplication.getAppContext().getString(R.string.pref_key_casting_session_url), "");
            return "";
        }

        /* ### JOKES UTILIES FUNCTIONS ### */
        public static void setPreference_jokes_version(String _ver) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                editor.putString(MovApplication.getAppContext().getString(R.string.pref_key_jokes_version), _ver);
                editor.apply();
            }
        }

        public static String getPreference_jokes_version() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            // A missing key returns "-1", while unavailable preferences return "". Callers see
            // different values for the two cases.
            if (sharedPref != null)
                return sharedPref.getString(MovApplication.getAppContext().getString(R.string.pref_key_jokes_version), "-1");
            return "";
        }

        public static void setPreference_jokes_show(boolean _show) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                editor.putBoolean(MovApplication.getAppContext().getString(R.string.pref_key_jokes_show), _show);
                editor.apply();
            }
        }

        public static boolean getPreference_jokes_show() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            // Defaults to true, so showing is on until false has been stored.
            if (sharedPref != null)
                return sharedPref.getBoolean(MovApplication.getAppContext().getString(R.string.pref_key_jokes_show), true);
            return true;
        }

        /*  ### VIEW LAYOUT UTILIES FUNCTIONS ### */
        public static void setPreference_tab2_view_layout(int _view_layout) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                editor.putInt(MovApplication.getAppContext().getString(R.string.pref_key_tab2_view_layout), _view_layout);
                editor.apply();
            }
        }

        public static int getPreference_tab2_view_layout() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            // A missing key returns 0, but unavailable preferences return -1. The tab4 and tab5
            // getters below behave the same way.
            if (sharedPref != null)
                return sharedPref.getInt(MovApplication.getAppContext().getString(R.string.pref_key_tab2_view_layout), 0);
            return -1;
        }

        public static void setPreference_tab4_view_layout(int _view_layout) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                editor.putInt(MovApplication.getAppContext().getString(R.string.pref_key_tab4_view_layout), _view_layout);
                editor.apply();
            }
        }

        public static int getPreference_tab4_view_layout() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            if (sharedPref != null)
                return sharedPref.getInt(MovApplication.getAppContext().getString(R.string.pref_key_tab4_view_layout), 0);
            return -1;
        }

        public static void setPreference_tab5_view_layout(int _view_layout) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                editor.putInt(MovApplication.getAppContext().getString(R.string.pref_key_tab5_view_layout), _view_layout);
                editor.apply();
            }
        }

        public static int getPreference_tab5_view_layout() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            if (sharedPref != null)
                return sharedPref.getInt(MovApplication.getAppContext().getString(R.string.pref_key_tab5_view_layout), 0);
            return -1;
        }

        /* ### LOGIN/LOGOUT UTILIES FUNCTIONS ### */
        public static void setPreference_action_login_code(String _code) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                // Stores the login code string as given. The getter returns "" when none is
                // stored.
                editor.putString(MovApplication.getAppContext().getString(R.string.pref_key_action_login_code), _code);
                editor.apply();
            }
        }

        public static String getPreference_action_login_code() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            if (sharedPref != null)
                return sharedPref.getString(MovApplication.getAppContext().getString(R.string.pref_key_action_login_code), "");
            return "";
        }

        public static void setPreference_action_notification(boolean _show) {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
            }

            if (editor != null) {
                editor.putBoolean(MovApplication.getAppContext().getString(R.string.pref_key_action_notification), _show);
                editor.apply();
            }
        }

        public static boolean getPreference_action_notification() {
            SharedPreferences sharedPref = null;
            try {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext());
            } catch (Exception ex) {
            }

            // Defaults to true, both for a missing key and for unavailable preferences.
            if (sharedPref != null)
                return sharedPref.getBoolean(MovApplication.getAppContext().getString(R.string.pref_key_action_notification), true);
            return true;
        }

        /* ### DELETE/RESET ALL PREFERENCES ### */
        public static boolean ResetAll() {
            SharedPreferences.Editor editor = null;
            try {
                editor = PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).edit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (editor != null) {
                // clear removes every key in the default preferences file, not just the ones this
                // class defines. Cached static fields such as show_notification keep their current
                // values until they are reloaded.
                editor.clear();
                // commit writes synchronously and returns whether the write succeeded, which
                // becomes the method's result. False is also returned when no editor could be
                // obtained.
                return editor.commit();
            }
            return false;
        }
    }

    /*
   #############################################################################################
                                        PREMIUM / AD PROMPTS
   #############################################################################################
    */
    public static class adMob_Premium {
        /**
         * Set by messagePremium to the action that opened the prompt; -1 means no request has been
         * made yet. Each new prompt overwrites it.
         */
        public static int ad_request_type = -1;
        /**
         * Request codes. The tab-specific ones combine a tab digit with an action digit, for
         * example 22, 42 and 52 for editing a channel, and 24, 44 and 54 for copying a link.
         */
        public static final int ad_request_addChannel = 1;
        public static final int ad_request_editChannel_2 = 22;
        public static final int ad_request_deleteChannel_2 = 23;
        public static final int ad_request_copyLink_2 = 24;
        public static final int ad_request_editPlaylist = 5;
        public static final int ad_request_exportPlaylists = 6;
        public static final int ad_request_importPlaylists = 7;

        public static final int ad_request_editChannel_4 = 42;
        public static final int ad_request_copyLink_4 = 44;
        public static final int ad_request_editChannel_5 = 52;
        public static final int ad_request_copyLink_5 = 54;

        public static final int ad_request_recorder_share = 90;
        public static final int ad_request_recorder_start = 91;
        public static final int ad_request_recorder_open = 92;

        public static void messagePremium(int _ad_request_type) {
            // The request type is stored before the dialog is built, so it is set even if the user
            // cancels.
            ad_request_type = _ad_request_type;
            // The builder gets the application context. The overload below accepts a context
            // instead and otherwise behaves the same.
            AlertDialog.Builder builder = new AlertDialog.Builder(MovApplication.getAppContext());
            builder.setTitle(MovApplication.getAppContext().getString(R.string.ad_dialog_title));
            builder.setMessage(MovApplication.getAppContext().getString(R.string.ad_dialog_message));
            builder.setPositiveButton(MovApplication.getAppContext().getString(R.string.ad_dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Requires MainActivity.staticContext to be a MainActivity with myAdMob set.
                    // Without an internet connection a toast is shown instead of the rewarded ad.
                    if (Functions.isInternetAvailable)
                        ((MainActivity) MainActivity.staticContext).myAdMob.show_RewordsAD();
                    else
                        MainActivity.showToast(MovApplication.getAppContext().getString(R.string.ad_message_no_internet));

                }
            });
            // The cancel button does nothing beyond the dialog's own dismissal, and
            // ad_request_type keeps the value set above.
            builder.setNegativeButton(MovApplication.getAppContext().getString(R.string.ad_dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.show();
        }

        public static void messagePremium(int _ad_request_type, Context context) {
            ad_request_type = _ad_request_type;
            // Identical to the overload above except that the dialog is built on the supplied
            // context. Strings still come from the application context.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(MovApplication.getAppContext().getString(R.string.ad_dialog_title));
            builder.setMessage(MovApplication.getAppContext().getString(R.string.ad_dialog_message));
            builder.setPositiveButton(MovApplication.getAppContext().getString(R.string.ad_dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    if (Functions.isInternetAvailable)
                        ((MainActivity) MainActivity.staticContext).myAdMob.show_RewordsAD();
                    else
                        MainActivity.showToast(MovApplication.getAppContext().getString(R.string.ad_message_no_internet));

                }
            });
            builder.setNegativeButton(MovApplication.getAppContext().getString(R.string.ad_dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.show();
        }

        public static int counter = 0;

        public static void click_Counter() {
            // The counter rises by one per call until it exceeds 30. Starting from 0, calls 1 to
            // 31 bring it to 31, and the 32nd call resets it and shows the interstitial, so the ad
            // appears every 32nd call.
            if (counter > 30) {
                counter = 0;
                ((MainActivity) MainActivity.staticContext).myAdMob.show_InterstitialAd();
            } else counter++;
        }
    }

    /*
   #############################################################################################
                                        FCM TOPIC SUBSCRIPTION
   #############################################################################################
    */
    public static void enable_action_fcm_notifications() {
        try {
            // Subscribes to the topic "actv" through Firebase Cloud Messaging. The call returns a
            // task whose outcome is not observed here, and only exceptions thrown synchronously
            // are swallowed.
            FirebaseMessaging.getInstance().subscribeToTopic("actv");
        } catch (Exception ex) {
        }
    }

    public static void disable_action_fcm_notifications() {
        try {
            // Counterpart of the subscribe call, with the same fire-and-forget handling.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("actv");
        } catch (Exception ex) {
        }
    }

    /*
    #############################################################################################
                                        CASTING CONTROLLS FOR NOTIFICATION
    #############################################################################################
     */
    public static void setVolumeCasting(int _volume) {
        // Values outside 0–100 are ignored, but the current volume is still pushed to both outputs
        // and the notification text below.
        if (_volume >= 0 && _volume <= 100) volumeCasting = _volume;

        // The same percentage goes to MainActivity and AnyCast, so both outputs stay in step.
        MainActivity.setCastingVolume_byPercent(volumeCasting);
        AnyCast.setVolume_byPercent(volumeCasting);

        // Only this setter refreshes the notification's volume text; the up and down helpers do
        // not.
        MainActivity.updateNotificationTextVolume();
    }

    public static void volumeCasting_up(int _step_up) {
        // The value is capped at 100. Example: at 95 with a step of 10 the result is 100, not 105.
        if ((volumeCasting + _step_up) <= 100) volumeCasting += _step_up;
        else volumeCasting = 100;

        MainActivity.setCastingVolume_byPercent(volumeCasting);
        AnyCast.setVolume_byPercent(volumeCasting);
    }

    public static void volumeCasting_down(int _step_down) {
        // The value is floored at 0. Example: at 3 with a step of 5 the result is 0.
        if ((volumeCasting - _step_down) >= 0) volumeCasting -= _step_down;
        else volumeCasting = 0;

        MainActivity.setCastingVolume_byPercent(volumeCasting);
        AnyCast.setVolume_byPercent(volumeCasting);
    }

    /*
   #############################################################################################
                                            PLAYLISTS FUNCTIONS
   #############################################################################################
    */
    public static classPlaylist addNewPlaylist(String _title, String _url) {
        classPlaylist _add_playlist;

        try {
            M3UParser parser = new M3UParser();

            // The whole source is parsed before any channel is built. A null result makes the size
            // call throw, and the outer catch turns that into a null playlist.
            M3UPlaylist _tmp_playlist = parser.parseFile(_url);
            // An empty parse is treated the same as a failed one.
            if (_tmp_playlist.getPlaylistItems().size() < 1) _tmp_playlist = null;

            _add_playlist = null;
            if (_tmp_playlist != null) {
                ArrayList<Channel_Item> _tmp_channels_list = new ArrayList<>();

                int chID = 0;
                Date _now_Date = Calendar.getInstance().getTime();
                // The year, month and weekday fields plus getTime() are added up as numbers before
                // being turned into a string. Example: if getTime() returned 1000 and the three
                // fields summed to 126, the stem is "1126".
                String _id_stem = "" + (_now_Date.getYear() + _now_Date.getMonth() + _now_Date.getDay() + _now_Date.getTime());

                for (M3UItem channel : _tmp_playlist.getPlaylistItems()) {
                    try {
                        // A channel's ID is the stem with chID appended as text. With stem "1126",
                        // the fourth channel (chID 3) gets 11263. The stem is also passed as the
                        // second argument and becomes the playlist ID below. Favorite starts at
                        // -1, the slot updatePlaylist fills with a carried-over value.
                        _tmp_channels_list.add(new Channel_Item(Long.valueOf(Long.parseLong(_id_stem + chID)),
                                Long.valueOf(Long.parseLong(_id_stem)),
                                channel.getItemName(),
                                _title,
                                channel.getItemUrl(),
                                -1,
                                -1,
                                chID,
                                "0",
                                (_url + "_i")));
                        // chID only advances after a successful add. A channel whose ID cannot be
                        // parsed as a long is skipped by the catch and does not use up a number.
                        chID++;
                    } catch (Exception ex) {

                    }
                }

                // The current number of loaded playlists is the fourth argument: with 5 loaded,
                // the new playlist gets 5. The list itself is not changed here, so the caller
                // decides whether to add the result.
                _add_playlist = new classPlaylist(Long.valueOf(Long.parseLong(_id_stem)), _title, _url, new_list_PlaylistsItems.size(), _tmp_channels_list);
            } else _add_playlist = null;
        } catch (Exception ex) {
            _add_playlist = null;
        }

        // Every failure path, whether a parse error, an empty source or all channels skipped, ends
        // in the same toast and a null result.
        if (_add_playlist == null) {
            MainActivity.showToast(MovApplication.getAppContext().getString(R.string.io_invalid_playlist));
            return null;
        } else if (_add_playlist.getChannelsCount() > 0) {
            return _add_playlist;
        } else {
            MainActivity.showToast(MovApplication.getAppContext().getString(R.string.io_invalid_playlist));
            return null;
        }
    }

    public static classPlaylist updatePlaylist(String _title, String _url) {
        classPlaylist _add_playlist;

        try {
            M3UParser parser = new M3UParser();

            M3UPlaylist _tmp_playlist = parser.parseFile(_url);
            // Parsing and ID building follow addNewPlaylist, so the new version gets fresh
            // time-based IDs rather than the old ones.
            if (_tmp_playlist.getPlaylistItems().size() < 1) _tmp_playlist = null;

            _add_playlist = null;
            if (_tmp_playlist != null) {
                ArrayList<Channel_Item> _tmp_channels_list = new ArrayList<>();

                int chID = 0;
                Date _now_Date = Calendar.getInstance().getTime();
                String _id_stem = "" + (_now_Date.getYear() + _now_Date.getMonth() + _now_Date.getDay() + _now_Date.getTime());

                for (M3UItem channel : _tmp_playlist.getPlaylistItems()) {
                    // Keep the favorite state of a channel with the same title from the previous version
                    int _favorite = -1;
                    try {
                        // Linear scan per channel, so the cost grows with old channels times new
                        // channels. The first old channel with a matching title decides.
                        if (PlaylistsItems_update != null)
                            for (Channel_Item tmp : PlaylistsItems_update) {
                                // Titles are compared trimmed and lowercased: an old "CNN "
                                // matches a new "cnn". A null title throws, the catch swallows it,
                                // and the channel keeps -1.
                                if (tmp.getTitle().trim().toLowerCase().equals(channel.getItemName().trim().toLowerCase())) {

                                    _favorite = tmp.getFavorite();
                                    break;
                                }
                            }
                    } catch (Exception ex) {

                    }

                    try {
                        // Same ID scheme as addNewPlaylist, with the carried-over favorite value
                        // in place of -1.
                        _tmp_channels_list.add(new Channel_Item(Long.valueOf(Long.parseLong(_id_stem + chID)),
                                Long.valueOf(Long.parseLong(_id_stem)),
                                channel.getItemName(),
                                _title,
                                channel.getItemUrl(),
                                _favorite,
                                -1,
                                chID,
                                "0",
                                (_url + "_i")));
                        chID++;
                    } catch (Exception ex) {

                    }
                }

                // Emptied only on a successful parse. If parsing fails, PlaylistsItems_update
                // keeps its contents for a retry.
                PlaylistsItems_update.clear();

                // As in addNewPlaylist, the fourth argument is the current playlist count, and the
                // list is not modified here.
                _add_playlist = new classPlaylist(Long.valueOf(Long.parseLong(_id_stem)), _title, _url, new_list_PlaylistsItems.size(), _tmp_channels_list);
            } else _add_playlist = null;
        } catch (Exception ex) {
            _add_playlist = null;
        }

        if (_add_playlist == null) {
            MainActivity.showToast(MovApplication.getAppContext().getString(R.string.io_invalid_playlist));
            return null;
        } else if (_add_playlist.getChannelsCount() > 0) {
            return _add_playlist;
        } else {
            MainActivity.showToast(MovApplication.getAppContext().getString(R.string.io_invalid_playlist));
            return null;
        }
    }

    /*
   #############################################################################################
                                            UPDATE FUNCTIONS
   #############################################################################################
    */
    // Only walks the list up to the matching playlist; nothing is changed
    public static void editPlaylist(classPlaylist _playlist) {
        for (classPlaylist _tmp : new_list_PlaylistsItems)
            if (_tmp.ID == _playlist.ID) {
                break;
            }
    }

    public static void editChannel_favorite(Channel_Item _channel) {
        // The favorite value is copied onto the matching copy in each of three places: favorites,
        // recent and the owning playlist. Only the first match in each place is updated.
        for (Channel_Item _tmp : list_Favorites)
            if (_tmp.getID().equals(_channel.getID())) {
                _tmp.setFavorite(_channel.getFavorite());
                break;
            }


        // Recent entries are matched by ID with equals, so the comparison is by value and not by
        // reference.
        for (Channel_Item _tmp : list_Recent)
            if (_tmp.getID().equals(_channel.getID())) {
                _tmp.setFavorite(_channel.getFavorite());
                break;
            }


        // The owning playlist is found by comparing its ID with the channel's parent ID, which
        // avoids scanning every playlist's channels.
        for (classPlaylist play_tmp : new_list_PlaylistsItems)
            if (play_tmp.ID.equals(_channel.getID_Parent())) {
                for (Channel_Item _tmp : play_tmp.Channels)
                    if (_tmp.getID().equals(_channel.getID())) {
                        _tmp.setFavorite(_channel.getFavorite());
                        break;
                    }
                // The outer loop stops at the first playlist with that ID, whether or not the
                // channel was found inside it.
                break;
            }
    }

    /*
    #############################################################################################
                                            FILE UTILITIES
    #############################################################################################
     */
    public static class FileUtils {
        public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
            FileChannel fromChannel = null;
            FileChannel toChannel = null;

            try {
                fromChannel = fromFile.getChannel();
                toChannel = toFile.getChannel();
                // Copies the whole source from position 0, whatever the stream's current position.
                // Bytes are written at the target channel's current position.
                fromChannel.transferTo(0, fromChannel.size(), toChannel);
            } finally {
                // The nested try/finally makes sure the target channel is still closed when
                // closing the source throws. Closing a channel from getChannel also closes the
                // stream it came from.
                try {
                    if (fromChannel != null) {
                        fromChannel.close();
                    }
                } finally {
                    if (toChannel != null) {
                        toChannel.close();
                    }
                }
            }
        }
    }

}
