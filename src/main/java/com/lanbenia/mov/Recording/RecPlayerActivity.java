/*
 * Plays a recorded video full screen with standard media controls, reading the file path and an
 * optional start position in milliseconds from the launching intent. The static active flag is
 * true only between onStart and onStop, and onStop writes the current position back into the
 * intent's "seek" extra, which onCreate reads.
 */
package com.lanbenia.mov.Recording;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbenia.mov.MainActivity;
import com.lanbenia.mov.R;

public class RecPlayerActivity extends AppCompatActivity {
    public static boolean active;
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // keep the orientation used by the main activity
        try {
            // Applied before super.onCreate; any failure is ignored and the default orientation
            // stays.
            setRequestedOrientation(MainActivity.currentRotation);
        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);

        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

// hide the notification tab
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_rec_player);
        try {
            String path = getIntent().getStringExtra("path");

            videoView = findViewById(R.id.videoView);
            videoView.setVideoPath(path);
            MediaController videoController = new MediaController(this);
            videoController.setAnchorView(videoView);
            videoView.setMediaController(videoController);
            try{
                int seek=getIntent().getIntExtra("seek",0);
                // Zero is also the default when the extra is absent, and it skips seeking so
                // playback starts at the beginning.
                if(seek!=0)videoView.seekTo(seek);
            }catch (Exception e){}
            videoView.start();

        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        if(videoView!=null)getIntent().putExtra("seek",videoView.getCurrentPosition());
        super.onStop();
        active = false;
    }
}
