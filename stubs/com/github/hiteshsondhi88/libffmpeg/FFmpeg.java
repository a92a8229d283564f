// Stand-in for FFmpeg Android Java (com.github.hiteshsondhi88.libffmpeg, not served): runs this machine's ffmpeg with the given arguments in a process, one command at a time, and reports back on the main looper.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static FFmpeg instance;
    private boolean running;

    private FFmpeg() {
    }

    /**
     * The context is ignored; the single instance runs the host's ffmpeg.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null)
            instance = new FFmpeg();
        return instance;
    }

    /** The library copies its own binary to the device; here the binary is the ffmpeg on the PATH. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Never throws FFmpegNotSupportedException here; an ffmpeg missing from PATH is reported
        // through onFailure instead.
        final boolean found = binary() != null;
        HANDLER.post(() -> {
            handler.onStart();
            if (found)
                handler.onSuccess();
            else
                handler.onFailure();
            handler.onFinish();
        });
    }

    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running)
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        running = true;
        HANDLER.post(handler::onStart);
        new Thread(() -> {
            String output;
            int code = -1;
            try {
                List<String> args = new ArrayList<>(Arrays.asList(cmd));
                args.add(0, binary());
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                process.getOutputStream().close();
                try (InputStream in = process.getInputStream()) {
                    // All output is collected and delivered once at the end; the library also
                    // passes each line to onProgress.
                    output = new String(in.readAllBytes());
                }
                code = process.waitFor();
            } catch (Exception e) {
                output = e.toString();
            }
            final boolean ok = code == 0;
            final String message = output;
            HANDLER.post(() -> {
                running = false;
                if (ok)
                    handler.onSuccess(message);
                else
                    handler.onFailure(message);
                handler.onFinish();
            });
        }).start();
    }

    private static String binary() {
        for (String dir : System.getenv("PATH").split(File.pathSeparator))
            if (new File(dir, "ffmpeg").canExecute())
                return new File(dir, "ffmpeg").getPath();
        return null;
    }
}
