/*
 * Sends text to the Android debug log under one fixed tag; addLine is just another name for log.
 */
package com.lanbenia.mov;

import android.util.Log;

/**
 * Debug log for the server and recording threads. Safe from any thread and for null text.
 */
public class MovLog {
    private static final String TAG = "MovLog";

    public static void addLine(String line) {
        log(line);
    }

    public static void log(String text) {
        try {
            // String.valueOf turns a null argument into the text "null", and any RuntimeException
            // from the logger is dropped, so a log call never throws.
            Log.d(TAG, String.valueOf(text));
        } catch (RuntimeException ignored) {
        }
    }
}
