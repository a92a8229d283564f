/*
 * Keeps a video server and a MediaRecording alive while at least one cast device kind is reported
 * connected, and tears both down once none is. The toggle methods set a static flag and re-check,
 * and start_Recrding and stop_Recrding forward to the recorder only when it exists. All state is
 * static, so every caller shares one server and one recorder.
 */
package com.lanbenia.mov.Server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.lanbenia.mov.MovApplication;
import com.lanbenia.mov.MovLog;

public class ServerMainService extends Service {
    // TOGGLERS ----------------------------
    public static boolean is_GoogleCast_Device_Connected = false;
    private static boolean is_AnyCast_Device_Connected = false;
    // END TOGGLERS ------------------------
    public static Context appContext;
    public static Context mainActivityContext;
    private static VideoServer.VideoStreamServer1 server;
    private static MediaRecording mediaRecording;

    @Override
    public void onCreate() {
        super.onCreate();
        check_if_Device_Connected();
        MovApplication.getInstance().getApplicationContext();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static String getVideoServerPath() {
        // Combines the address VideoServer reports for mainActivityContext with the fixed path
        // video.flv.
        return "http://" + VideoServer.getAddress(mainActivityContext) + "/" + "video.flv";
    }

    // TOGGLERS ----------------------------
    public static void TogalServer_From_AnyCast(boolean flag) {
        if (flag) {
            is_AnyCast_Device_Connected = true;
            check_if_Device_Connected();
        } else {
            is_AnyCast_Device_Connected = false;
            check_if_Device_Connected();
        }
    }

    public static void TogalServer_From_GoogleCast(boolean flag) {
        if (flag) {
            is_GoogleCast_Device_Connected = true;
            check_if_Device_Connected();
        } else {
            is_GoogleCast_Device_Connected = false;
            check_if_Device_Connected();
        }
    }
    // END TOGGLERS ------------------------

    private static void check_if_Device_Connected() {
        // While a device is connected the recorder and the server are created once (both start
        // methods check for null); once no device is left both are stopped.
        if (is_GoogleCast_Device_Connected || is_AnyCast_Device_Connected) {
            startMediaRecorder();
            startServer();
        } else {
            stopMediaRecorder();
            stopServer();
        }
    }

    /**
     * A failed start resets the field to null, so the next connection check tries again.
     */
    private static void startServer() {
        if (server == null) {
            try {
                server = new VideoServer.VideoStreamServer1();
                server.start();
                MovLog.log("Server started+++++");
            } catch (Exception e) {
                e.printStackTrace();
                server = null;
            }
        }
    }

    /**
     * Clearing the field lets a later connection create a fresh server.
     */
    private static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
            MovLog.log("Server stoped------");
        }
    }

    /**
     * Only creates the recorder, which prepares its folder; recording itself begins only when
     * start_Recrding is called.
     */
    private static void startMediaRecorder() {
        try {
            if (mediaRecording == null)
                mediaRecording = new MediaRecording();
        } catch (Exception ignored) {
        }
    }

    /**
     * With no recorder, stop_Rec throws NullPointerException, which the catch swallows, so
     * stopping twice has no effect.
     */
    private static void stopMediaRecorder() {
        try {
            mediaRecording.stop_Rec();
            mediaRecording = null;
        } catch (Exception ignored) {
        }
    }

    public static void start_Recrding(String movieDBkey) {
        if (mediaRecording != null){
            mediaRecording.start_Rec(movieDBkey);
        }
    }
    public static void stop_Recrding() {
        if (mediaRecording != null){
            mediaRecording.stop_Rec();
        }
    }
}
