/*
 * Starts and stops MediaRecording as an Android service through explicit intents built from the
 * given context, swallowing any exception these calls throw.
 */
package com.lanbenia.mov.Server;

import android.content.Context;
import android.content.Intent;

public class ServerFunctions {
    public static void startMediaRecordingService(Context context) {
        try {
            Intent intent = new Intent(context, MediaRecording.class);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static void stopMediaRecordingService(Context context) {
        try {
            Intent intent = new Intent(context, MediaRecording.class);
            context.stopService(intent);
        } catch (Exception ignored) {
        }
    }
}
