/*
 * Ties the recording service to this service's lifecycle: creating it asks ServerFunctions to
 * start MediaRecording, and destroying it asks to stop it, both through the application context.
 */
package com.lanbenia.mov.Server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class ServerService extends Service {

    private VideoServer.VideoStreamServer1 server;
    MediaRecording mediaRecording;

    @Override
    public void onCreate() {
        super.onCreate();
        ServerFunctions.startMediaRecordingService(ServerService.this.getApplicationContext());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServerFunctions.stopMediaRecordingService(ServerService.this.getApplicationContext());
    }

}
