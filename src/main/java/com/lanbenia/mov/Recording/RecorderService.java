/*
 * Records a stream URL to a local MP4 file by running ffmpeg, which copies the audio and video
 * streams into a new container without re-encoding. startRecording checks storage, picks the
 * internal or SD directory from preferences, names the file after the current time, and loads the
 * ffmpeg binary before executing the command. Progress goes to the OnEventListener as status 1
 * when ffmpeg starts and status 0 when recording ends, fails or is refused. The static
 * isRecordeing and isFinished flags together refuse a new recording while one is flagged or ffmpeg
 * has not finished.
 */
package com.lanbenia.mov.Recording;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.lanbenia.mov.MainActivity;
import com.lanbenia.mov.MovApplication;
import com.lanbenia.mov.R;

import java.io.File;
import java.util.Calendar;

public class RecorderService extends Service {


    public RecorderService() {
    }

    /**
     * Must be set through setOnEventListener before startRecording, since the failure and progress
     * paths call it directly.
     */
    private OnEventListener interface_event;

    @Override
    public void onCreate() {
        super.onCreate();
    }


    public static boolean isRecordeing = false;
    /**
     * False only between ffmpeg's onStart and onFinish, so it stays true until a started command
     * has ended.
     */
    public static boolean isFinished = true;
    public static String nowRecordingName = "";
    private String url = "", extention = "", workingDirectory = "";
    private boolean isStop = false;
    private Context context_MainActivity;

    public void startRecording(String url, Context context_MainActivity) {
        // Runs before context_MainActivity is assigned, so on a first call the preferences may be
        // unreadable; the directory is resolved again below.
        prepareDirectory();
        if (isRecordeing || !isFinished) {
            showToast(context_MainActivity.getString(R.string.recorder_service_message_wait_tofinish));
            return;
        }
        isRecordeing = true;
        this.context_MainActivity = context_MainActivity;

        String message = StorageChecker.getCheckMessage(context_MainActivity);
        // Any message other than "yes" is shown in a dialog whose OK button only closes it, and
        // recording is abandoned with status 0.
        if (!message.equals("yes")) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context_MainActivity);
                builder.setTitle(context_MainActivity.getString(R.string.recorder_storage_message_dialog_title));
                builder.setMessage(message);
                builder.setPositiveButton(context_MainActivity.getString(R.string.tab_dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                isRecordeing = false;
                interface_event.OnEvent(0);
            } catch (Exception e) {
            }
            return;
        }
        this.url = url;
        // When the directory cannot be confirmed to exist, the call ends in faildToRecord.
        if (prepareDirectory())
            record_newFFmpeg(new File(workingDirectory, generateFileName()).getAbsolutePath());
        else
            faildToRecord();
    }

    public void stopRecording() {
        // Only clears the flag that startRecording checks; nothing here is sent to the running
        // ffmpeg command.
        isRecordeing = false;
    }

    private boolean prepareDirectory() {
        File file = new File(workingDirectory = getDirectoryName_fromPreferences());
        // mkdirs returns false for an existing directory, so success is judged by exists()
        // instead.
        file.mkdirs();
        return file.exists();
    }

    private String getDirectoryName_fromPreferences() {
        SharedPreferences prefs = null;
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context_MainActivity);
        } catch (Exception e) {
        }
        // A null prefs counts as choosing the SD card. The SD path is used only when
        // StorageChecker reports a card; otherwise the internal path is used.
        boolean loc = prefs == null || prefs.getBoolean("record_location_sd", false);
        if (loc && StorageChecker.isSDcardAvailable())
            return StorageChecker.get_SD_path();
        else
            return StorageChecker.get_IN_path();
    }

    private String generateFileName() {
        // Epoch milliseconds plus extention; with extention left empty, the name is digits only,
        // as RecorderItem needs in order to parse it.
        nowRecordingName = String.format("%s%s", Calendar.getInstance().getTime().getTime(), extention);
        return nowRecordingName;
    }

    private void showToast(String msg) {
        try {
            MainActivity.showToast(msg);
        } catch (Exception e) {
        }
    }




    private String[] getCommand(String inputUrl, String outputFilePath) {
        // Splits on single spaces, so a URL or path containing a space would break into separate
        // arguments. aac_adtstoasc converts ADTS AAC audio into the form the MP4 container
        // expects.
        return String.format("-i %s -acodec copy -f mp4 -bsf:a aac_adtstoasc -vcodec copy %s", inputUrl, outputFilePath).split(" ");
    }


    void record_newFFmpeg(String outputFilePath) {
        try {
           // Later failures arrive through the handlers in loadBinary; only a synchronous
           // exception, such as FFmpegNotSupportedException, is caught here.
           loadBinary(outputFilePath);
        } catch (Exception e) {
            faildToRecord();
        }
    }

    private void faildToRecord() {
        isRecordeing = false;
        interface_event.OnEvent(0);
        showToast(MovApplication.getAppContext().getString(R.string.recorder_service_failed_to_recorde));
    }


    public void setOnEventListener(OnEventListener event) {
        this.interface_event = event;
    }


    public interface OnEventListener {
        void OnEvent(int status);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs getCommand through ffmpeg once its binary is loaded. Status 1 tells the listener that
     * recording runs; isFinished stays false until the ffmpeg run ends.
     */
    private void loadBinary(final String outputFilePath) throws FFmpegNotSupportedException {
        final FFmpeg ffmpeg = FFmpeg.getInstance(context_MainActivity);
        ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
            @Override
            public void onFailure() {
                faildToRecord();
            }

            @Override
            public void onSuccess() {
                try {
                    // Runs only after the binary has loaded; a command that is already running is
                    // treated as a failed recording.
                    ffmpeg.execute(getCommand(url, outputFilePath), new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onStart() {
                            isFinished = false;
                            interface_event.OnEvent(1);
                        }

                        @Override
                        public void onSuccess(String message) {
                            // Normal completion clears the recording flag and reports status 0.
                            stopRecording();
                            interface_event.OnEvent(0);
                        }

                        @Override
                        public void onFailure(String message) {
                            faildToRecord();
                        }

                        @Override
                        public void onFinish() {
                            // Runs after either success or failure, which lets startRecording
                            // accept a new recording.
                            isFinished = true;
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    faildToRecord();
                }
            }
        });
    }

}
