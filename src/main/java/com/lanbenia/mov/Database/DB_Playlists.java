/*
 * Stores playlists and their channels in SQLite, in two tables: playlist rows, and channel rows
 * that point to their playlist through parent_id. Edits are done by deleting rows and inserting
 * them again. The load methods rebuild Channel_Item and classPlaylist objects from cursor columns
 * read by index. getAllPlaylists returns a playlist with id 0 that is built in memory and holds
 * every channel, followed by the stored playlists. Most write methods close the database when they
 * finish, so later calls reopen it through getWritableDatabase. importDatabase and exportDatabase
 * copy the whole database file, whose path is kept in the static DB_FILEPATH.
 */
package com.lanbenia.mov.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanbenia.mov.Channels.Channel_Item;
import com.lanbenia.mov.IO_Functions;
import com.lanbenia.mov.MainActivity;
import com.lanbenia.mov.TagLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class DB_Playlists extends SQLiteOpenHelper {
    /**
     * Static and set by each constructor call, so it holds the path from the most recent
     * construction; the import and export methods read it.
     */
    public static String DB_FILEPATH;
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "milon_playlists";
    private static final String TABLE_PLAYLIST = "playlist";
    private static final String TABLE_CHANNEL = "channel";
    /**
     * Column names. The SQL strings and ContentValues keys below spell the same names out
     * literally, so a rename must change both places.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_POSITION = "position";
    private static final String KEY_CH_ID = "chid";
    private static final String KEY_CH_PARENTID = "parent_id";
    private static final String KEY_CH_TITLE = "channel_title";
    private static final String KEY_CH_PARENTTITLE = "parenttitle";
    private static final String KEY_CH_URL = "url";
    private static final String KEY_CH_FAVORITE = "favorite";
    private static final String KEY_CH_RECENT = "recent";
    private static final String KEY_CH_POSITION = "position";
    private static final String KEY_CH_SEEK = "seek";
    private static final String KEY_CH_ICON = "icon";
    Context context;

    public DB_Playlists(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // getDatabasePath gives the file that SQLiteOpenHelper opens, which is the file that
        // import and export copy byte for byte.
        DB_FILEPATH = context.getDatabasePath(this.getDatabaseName()).getPath();
    }

    public void onCreate(SQLiteDatabase db) {
        String CREATE_PLAYLIST_TABLE = "CREATE TABLE playlist(id INTEGER PRIMARY KEY,title TEXT,source TEXT,position TEXT)";
        // The loaders read the channel columns by index, so this order is fixed: 0 chid, 1
        // parent_id, 2 channel_title, 3 parenttitle, 4 url, 5 favorite, 6 recent, 7 position, 8
        // seek, 9 icon. Numbers such as favorite and recent are stored as TEXT and parsed back on
        // load.
        String CREATE_CHANNEL_TABLE = "CREATE TABLE channel(chid INTEGER PRIMARY KEY,parent_id TEXT,channel_title TEXT,parenttitle TEXT,url TEXT,favorite TEXT,recent TEXT,position TEXT,seek TEXT,icon TEXT)";
        db.execSQL(CREATE_PLAYLIST_TABLE);
        db.execSQL(CREATE_CHANNEL_TABLE);
    }

    /**
     * Each step checks the old version on its own. A database at version 5 therefore gets both
     * seek and icon, and one at version 6 gets only icon. ALTER TABLE appends the columns, which
     * keeps them at indexes 8 and 9.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            if (oldVersion < 6) {
                db.execSQL("ALTER TABLE channel ADD COLUMN seek TEXT DEFAULT 0");
            }

            if (oldVersion < 7) {
                db.execSQL("ALTER TABLE channel ADD COLUMN icon TEXT DEFAULT ''");
            }
        }

    }

    /**
     * Inserts the playlist row and one row per channel. Each channel's parent_id and parenttitle
     * come from the playlist, not from the channel. db.insert returns -1 instead of throwing when
     * a chid already exists, so such a row keeps its old values; this is why editplaylist deletes
     * first.
     */
    public void addPlaylist(classPlaylist pl) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues vl = new ContentValues();
        vl.put("id", pl.ID);
        vl.put("title", pl.Title);
        vl.put("source", pl.Source);
        vl.put("position", pl.SortPosition);
        Iterator iterator = pl.Channels.iterator();

        while(iterator.hasNext()) {
            Channel_Item ch = (Channel_Item)iterator.next();
            TagLogger.log("tag_data7", "addPlaylist= " + ch.getIconPath());
            ContentValues values = new ContentValues();
            values.put("chid", ch.getID());
            values.put("parent_id", pl.ID);
            // Title and URL are trimmed before storing, so neither may be null.
            values.put("channel_title", ch.getTitle().trim());
            values.put("parenttitle", pl.Title);
            values.put("url", ch.getURL().trim());
            values.put("favorite", ch.getFavorite());
            values.put("recent", ch.getRecent());
            values.put("position", ch.getSortPosition());
            values.put("seek", ch.getSeek_asString());
            values.put("icon", ch.getIconPath());
            db.insert("channel", null, values);
        }

        db.insert("playlist", null, vl);
        db.close();
    }

    /**
     * Unlike addPlaylist, the parent_id and parenttitle here come from the channel itself. If the
     * chid already exists, the insert quietly returns -1 and nothing changes.
     */
    public void addNewChannel(Channel_Item channel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("chid", channel.getID());
        values.put("parent_id", channel.getID_Parent());
        values.put("channel_title", channel.getTitle().trim().replaceFirst("\\s++$", ""));
        values.put("parenttitle", channel.getPlaylistName());
        values.put("url", channel.getURL().trim());
        values.put("favorite", channel.getFavorite());
        values.put("recent", channel.getRecent());
        values.put("position", channel.getSortPosition());
        values.put("seek", channel.getSeek_asString());
        values.put("icon", channel.getIconPath());
        db.insert("channel", null, values);
        db.close();
    }

    /**
     * Counts channel rows, not playlists, by stepping through a full select; the result is 0 when
     * the table is empty.
     */
    public int count() {
        String countQuery = "SELECT  * FROM channel";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int _count = 0;
        if (cursor.moveToFirst()) {
            do {
                ++_count;
            } while(cursor.moveToNext());
        }

        return _count;
    }

    /**
     * Index 0 always holds the in-memory playlist from getAllChannels. After it comes one entry
     * per stored playlist row, in the order SQLite returns them, since the query has no ORDER BY.
     * Each entry holds the channels whose parent_id matches its id.
     */
    public ArrayList<classPlaylist> getAllPlaylists() {
        ArrayList<classPlaylist> playlists = new ArrayList();
        playlists.add(this.getAllChannels());
        String selectQuery = "SELECT  * FROM playlist";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Playlist columns in order: id, title, source, position. Position is stored as
                // text, so a non-numeric value throws NumberFormatException here.
                classPlaylist tempPlaylist = new classPlaylist(Long.parseLong(cursor.getString(0)), cursor.getString(1), cursor.getString(2), Integer.parseInt(cursor.getString(3)));
                // Id 0 belongs to the built-in list. A stored id-0 row with any other title is
                // deleted, along with every channel whose parent_id is 0, and is not returned.
                // deletePlaylist closes the database, so it is opened again for the rows after it.
                if (tempPlaylist.ID == 0L && !tempPlaylist.Title.equals("All Channels") && !tempPlaylist.Title.equals("كل القنوات")) {
                    this.deletePlaylist(tempPlaylist);
                    db = this.getWritableDatabase();
                } else {
                    ArrayList<Channel_Item> channels = new ArrayList();
                    // parent_id is a TEXT column, so the id is compared as a quoted string.
                    selectQuery = "SELECT  * FROM channel WHERE parent_id='" + tempPlaylist.ID + "'";
                    Cursor channelCursor = db.rawQuery(selectQuery, null);
                    if (channelCursor.moveToFirst()) {
                        do {
                            String _seek = "0";

                            // If reading column 8 or column 9 throws, the defaults "0" for seek
                            // and "" for icon are kept.
                            try {
                                _seek = channelCursor.getString(8);
                            } catch (Exception e) {
                            }

                            String _icon_path = "";

                            try {
                                _icon_path = channelCursor.getString(9);
                            } catch (Exception e) {
                            }

                            // Columns 5 to 7 (favorite, recent, position) are parsed with
                            // Integer.parseInt, so an empty or non-numeric value stops the whole
                            // load with an exception.
                            channels.add(new Channel_Item(Long.parseLong(channelCursor.getString(0)), Long.parseLong(channelCursor.getString(1)), channelCursor.getString(2), channelCursor.getString(3), channelCursor.getString(4), Integer.parseInt(channelCursor.getString(5)), Integer.parseInt(channelCursor.getString(6)), Integer.parseInt(channelCursor.getString(7)), _seek, _icon_path));
                        } while(channelCursor.moveToNext());
                    }
                    channelCursor.close();

                    tempPlaylist.Channels = channels;
                    playlists.add(tempPlaylist);
                }
            } while(cursor.moveToNext());
        }
        cursor.close();

        return playlists;
    }

    /**
     * Removes the playlist row and every channel row whose parent_id is its id, then closes the
     * database. Exceptions are swallowed, so callers cannot tell whether anything was deleted.
     */
    public void deletePlaylist(classPlaylist playlist) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("playlist", "id = ?", new String[]{String.valueOf(playlist.ID)});
            db.delete("channel", "parent_id = ?", new String[]{String.valueOf(playlist.ID)});
            db.close();
        } catch (Exception e) {
        }

    }

    /**
     * Empties both tables but keeps the tables and their columns.
     */
    public void clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from playlist");
        db.execSQL("delete from channel");
        db.close();
    }

    /**
     * Replaces a channel by deleting its row by chid and inserting it again. Each step opens and
     * closes the database on its own.
     */
    public void editChannel(Channel_Item ch) {
        this.deleteChannel(ch);
        this.addNewChannel(ch);
    }

    /**
     * Deleting the playlist also drops all of its channel rows, and addPlaylist writes back
     * exactly the channels now in playlist.Channels. A channel removed from the object therefore
     * disappears from the table.
     */
    public void editplaylist(classPlaylist playlist) {
        this.deletePlaylist(playlist);
        this.addPlaylist(playlist);
    }

    public ArrayList<Channel_Item> getFavoriteList() {
        ArrayList<Channel_Item> favorite = new ArrayList();
        // A favorite value of -1 marks a channel that is not a favorite. Every other value is
        // included, in table order.
        String selectQuery = "SELECT  * FROM channel WHERE favorite!='-1'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String _seek = "0";

                try {
                    _seek = cursor.getString(8);
                } catch (Exception e) {
                }

                String _icon_path = "";

                try {
                    _icon_path = cursor.getString(9);
                } catch (Exception e) {
                }

                favorite.add(new Channel_Item(Long.parseLong(cursor.getString(0)), Long.parseLong(cursor.getString(1)), cursor.getString(2), cursor.getString(3), cursor.getString(4), Integer.parseInt(cursor.getString(5)), Integer.parseInt(cursor.getString(6)), Integer.parseInt(cursor.getString(7)), _seek, _icon_path));
            } while(cursor.moveToNext());
        }

        return favorite;
    }

    public ArrayList<Channel_Item> getRecentList() {
        ArrayList recents = new ArrayList();
        // Uses the same -1 marker for channels that are not recent; every other value is loaded
        // and then sorted.
        String selectQuery = "SELECT  * FROM channel WHERE recent!='-1'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String _seek = "0";

                try {
                    _seek = cursor.getString(8);
                } catch (Exception e) {
                }

                String _icon_path = "";

                try {
                    _icon_path = cursor.getString(9);
                } catch (Exception e) {
                }

                recents.add(new Channel_Item(Long.parseLong(cursor.getString(0)), Long.parseLong(cursor.getString(1)), cursor.getString(2), cursor.getString(3), cursor.getString(4), Integer.parseInt(cursor.getString(5)), Integer.parseInt(cursor.getString(6)), Integer.parseInt(cursor.getString(7)), _seek, _icon_path));
            } while(cursor.moveToNext());
        }

        // Sorted by recent, lowest first, so rank 0 (the last play) leads. For example, 0, 1, 2.
        Collections.sort(recents, new Comparator<Channel_Item>() {
            public int compare(Channel_Item first, Channel_Item second) {
                return first.getRecent() - second.getRecent();
            }
        });
        return recents;
    }

    /**
     * Sets recent to -1 on every channel that has another value, using an update by chid so each
     * row stays in place. Each row is handled in its own try, so a row that fails to parse is
     * logged and skipped while the rest go on. The database is closed only when at least one row
     * matched.
     */
    public void clearRecent() {
        String selectQuery = "SELECT  * FROM channel WHERE recent!='-1'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    String _seek = "0";

                    try {
                        _seek = cursor.getString(8);
                    } catch (Exception e) {
                    }

                    String _icon_path = "";

                    try {
                        _icon_path = cursor.getString(9);
                    } catch (Exception e) {
                    }

                    Channel_Item recent = new Channel_Item(Long.parseLong(cursor.getString(0)), Long.parseLong(cursor.getString(1)), cursor.getString(2), cursor.getString(3), cursor.getString(4), Integer.parseInt(cursor.getString(5)), Integer.parseInt(cursor.getString(6)), Integer.parseInt(cursor.getString(7)), _seek, _icon_path);
                    recent.setRecent(-1);
                    ContentValues vl = new ContentValues();
                    vl.put("chid", recent.getID());
                    vl.put("parent_id", recent.getID_Parent());
                    vl.put("channel_title", recent.getTitle());
                    vl.put("parenttitle", recent.getPlaylistName());
                    vl.put("url", recent.getURL());
                    vl.put("favorite", recent.getFavorite());
                    vl.put("recent", recent.getRecent());
                    vl.put("position", recent.getSortPosition());
                    vl.put("seek", recent.getSeek_asString());
                    vl.put("icon", recent.getIconPath());
                    // The other column values are rebuilt from the row just read, so in effect
                    // only recent changes.
                    db.update("channel", vl, "chid = ?", new String[]{String.valueOf(recent.getID())});
                    TagLogger.log("tag_sql", "delete= " + recent.getTitle() + "    |   ");
                } catch (Exception e) {
                    TagLogger.log("tag_sql", "error= " + e.getMessage());
                }
            } while(cursor.moveToNext());

            db.close();
        }

    }

    /**
     * Builds the playlist with id 0 that is never written to the playlist table. Its title is the
     * English one when MainActivity.language is "english" and the Arabic one otherwise, and
     * language must not be null. It holds every channel row regardless of parent. getAllPlaylists
     * relies on these same two titles to keep a stored id-0 row.
     */
    public classPlaylist getAllChannels() {
        SQLiteDatabase db = this.getWritableDatabase();
        classPlaylist playlist;
        if (MainActivity.language.equals("english")) {
            playlist = new classPlaylist(0L, "All Channels", IO_Functions.code_AllChannelsList, 0);
        } else {
            playlist = new classPlaylist(0L, "كل القنوات", IO_Functions.code_AllChannelsList, 0);
        }

        ArrayList<Channel_Item> channels = new ArrayList();
        String selectQuery = "SELECT  * FROM channel";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String _seek = "0";

                try {
                    _seek = cursor.getString(8);
                } catch (Exception e) {
                }

                String _icon_path = "";

                try {
                    _icon_path = cursor.getString(9);
                } catch (Exception e) {
                }

                channels.add(new Channel_Item(Long.parseLong(cursor.getString(0)), Long.parseLong(cursor.getString(1)), cursor.getString(2), cursor.getString(3), cursor.getString(4), Integer.parseInt(cursor.getString(5)), Integer.parseInt(cursor.getString(6)), Integer.parseInt(cursor.getString(7)), _seek, _icon_path));
            } while(cursor.moveToNext());
        }
        cursor.close();

        playlist.Channels = channels;
        return playlist;
    }

    /**
     * Deletes only the row with this chid; the playlist row and the other channels are untouched.
     */
    public void deleteChannel(Channel_Item ch) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("channel", "chid = ?", new String[]{String.valueOf(ch.getID())});
        db.close();
    }

    /**
     * Closes this helper so that no open connection holds the old file, then overwrites the
     * database file with the one at dbPath. It then opens and closes the database once, which lets
     * SQLiteOpenHelper run onUpgrade if the imported file has an older version. If dbPath does not
     * exist, it returns false and changes nothing.
     */
    public boolean importDatabase(String dbPath) throws IOException {
        this.close();
        File newDb = new File(dbPath);
        File oldDb = new File(DB_FILEPATH);
        if (newDb.exists()) {
            IO_Functions.FileUtils.copyFile(new FileInputStream(newDb), new FileOutputStream(oldDb));
            this.getWritableDatabase().close();
            return true;
        } else {
            return false;
        }
    }

    public boolean exportDatabase(String directoryToExportTo) throws IOException {
        Date currentTime = Calendar.getInstance().getTime();
        // Date's getDay gives the weekday from 0 to 6, getMonth is zero-based and getYear counts
        // from 1900. The parts are joined without padding, and the time parts are joined without
        // separators.
        directoryToExportTo = directoryToExportTo + "/Playlists_Backup(" + currentTime.getDay() + currentTime.getMonth() + currentTime.getYear() + ":" + currentTime.getHours() + currentTime.getMinutes() + currentTime.getSeconds() + ")" + ".mdb";
        this.close();
        File newDb = new File(directoryToExportTo);
        File oldDb = new File(DB_FILEPATH);
        // If a file with that name already exists, nothing is copied and the method returns false.
        if (!newDb.exists()) {
            IO_Functions.FileUtils.copyFile(new FileInputStream(oldDb), new FileOutputStream(newDb));
            this.getWritableDatabase().close();
            return true;
        } else {
            return false;
        }
    }
}
