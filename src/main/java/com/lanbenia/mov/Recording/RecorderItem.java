/*
 * Describes one recording file whose name is its creation time in epoch milliseconds. That name
 * yields the title, the displayed time and the sort key, while the file length and a MediaPlayer
 * duration probe fill duration_size. isValid becomes false when the duration cannot be read.
 */
package com.lanbenia.mov.Recording;

import android.media.MediaPlayer;
import android.net.Uri;

import com.lanbenia.mov.MovApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecorderItem {
    public String title, date, duration_size, path;
    public long sort;

    public boolean isValid = true;

    public RecorderItem(File file) {
        this.path = file.getPath();
        this.title = getTitle(file.getName());
        this.date = getDate(file.getName());
        this.duration_size = getDuration_Size(file);
        // Throws NumberFormatException unless the name is all digits; getDate parses the name the
        // same way first.
        this.sort = Long.parseLong(file.getName());
    }

    private String getTitle(String name) {
        String title = name.hashCode() + "";
        // Uses the name's hash with any minus sign removed, so a hash of -123 gives "Rec 123".
        title = "Rec " + title.replace("-", "");
        return title;
    }

    private String getDate(String name) {
        long millis = Long.parseLong(name);
        // Fields are unpadded, so 9:05:07 prints as 9:5:7.
        SimpleDateFormat sdf = new SimpleDateFormat("H:m:s - d/M/y");
        Date d = new Date(millis);
        return sdf.format(d);
    }

    private String getSize(long size) {
        double bytes = size;
        double divider = 1024 * 1024;
        // For example, 5,767,168 bytes divided by 1,048,576 is 5.5, printed as "5.5 MB".
        double megaBytes = bytes / divider;

        DecimalFormat df = new DecimalFormat("##.##");

        try {
            return String.format("%s MB", df.format(megaBytes));
        } catch (Exception e) {
            return "? MB";
        }
    }

    private String getDuration(String path) {
        String duration = "";
        try {
            Uri uri;
            uri = Uri.parse(path);
            // Any exception here, including failure to create the player, leaves duration empty
            // and clears isValid.
            MediaPlayer mp = MediaPlayer.create(MovApplication.getAppContext(), uri);
            int second = mp.getDuration() / 1000;
            // For example, 3725 seconds gives "01:02:05", followed by three spaces that separate
            // it from the size.
            int h = second / 3600;
            int m = second / 60 % 60;
            int s = second % 60;
            duration = String.format("%02d:%02d:%02d   ", h, m, s);

            mp.release();
        } catch (Exception e) {
           duration="";
        }
        isValid = !duration.trim().equals("");
        return duration;
    }


    private String getDuration_Size(File file) {
        return String.format("%s%s", getDuration(file.getPath()), getSize(file.length()));
    }
}
