/*
 * Plays one video, whose id comes from the "url" intent extra, in an embedded YouTube player,
 * after applying the app's chosen language and theme. onCreate sets the locale, requests the
 * orientation stored in MainActivity.currentRotation and starts player initialization. The player
 * callbacks then cue the video, tie fullscreen toggling to orientation and system bar changes, and
 * start playback once the video loads. The static position and isFinished fields outlive each
 * instance: onPause and onDestroy save the playback time, and the next load seeks there and pauses
 * unless a back press, player error or failed initialization marked the video finished. Those
 * failures also notify a static error listener.
 */
package com.lanbenia.mov;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.lanbenia.mov.LanguageButton.LanguageButton;

import java.util.Locale;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Callback that other code registers to hear when the video cannot be read, initialized or
     * played.
     */
    public interface OnErrorListener{
        public void OnError();
    }

    /**
     * Static, so one listener is shared by every instance; registering a new one replaces the old.
     */
    private static OnErrorListener interface_error=null;

    String API_KEY = "";
    String VIDEO_ID = "";

    /**
     * True means the next load starts from the beginning; false means the last viewing stopped
     * mid-video and position holds where to resume.
     */
    public static boolean isFinished = true;
    /**
     * Playback time in milliseconds, saved by onPause and onDestroy.
     */
    public static int position = 0;

    /**
     * Set only when setRequestedOrientation succeeded; fullscreen handling in
     * onInitializationSuccess is enabled only then.
     */
    private boolean isOrientationWork = false;

    YouTubePlayer youTubePlayer;
    boolean isFullScreen = false;
    int orientation = 0;
    /**
     * Limits the delayed play/seek in onLoaded to the first load of this instance.
     */
    boolean isFirst = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locale and theme are applied before super.onCreate and setContentView so the inflated
        // layout uses the chosen language resources and theme.
        setup_Locale();
        setTheme(MainActivity.mThemeID);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        setup_on_start();
        setup_system_ui_changes();
    }

    private void setup_Locale() {
        // Finds the index whose textLanguagesValue equals MainActivity.language and applies the
        // matching locale code, lowercased; with no match the configuration is left as it is.
        for(int i = 0;i<LanguageButton.language_count;i++){
            if(MainActivity.language.equals(LanguageButton.textLanguagesValue[i])){
                Resources res = this.getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.setLocale(new Locale(LanguageButton.localeCodes[i].toLowerCase()));
                res.updateConfiguration(conf, dm);
                return;
            }
        }
    }

    private void setup_on_start(){
        try{
            // The extra is the video id later passed to cueVideo; if reading it throws, saved
            // progress is reset and the listener told, but setup still continues.
            VIDEO_ID = getIntent().getStringExtra("url");
        }catch(Exception e){
            try {
                position = 0;
                isFinished = true;
                if (interface_error != null) {
                    interface_error.OnError();
                }
            }catch(Exception ee){
            }
        }
        orientation = MainActivity.currentRotation;
        // setOrientation turns an exception into false, which later disables the fullscreen
        // handling.
        isOrientationWork = setOrientation(orientation);
        API_KEY = getString(R.string.youtube_api_key);
        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);
        // Initialization is asynchronous; the result arrives in onInitializationSuccess or
        // onInitializationFailure.
        youTubePlayerView.initialize(API_KEY, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Kept so onLoaded, onBackPressed, onPause and onDestroy can reach the player.
        youTubePlayer = player;
        if(isOrientationWork) {
            // Any orientation other than the two portrait ones, such as landscape, opens the
            // player in fullscreen at once.
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                player.setFullscreen(true);
            }
        }
        if(isOrientationWork){
            player.setFullscreenControlFlags(8);
            player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean fullscreen) {
                    // Recorded so onBackPressed can leave fullscreen instead of closing.
                    isFullScreen = fullscreen;
                    YoutubeActivity.super.reportFullyDrawn();
                    if (fullscreen) {
                        // Entering fullscreen keeps the starting orientation if it was not
                        // portrait, otherwise switches to landscape; leaving fullscreen always
                        // returns to portrait with the bars shown.
                        setOrientation((orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) ? orientation : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        hideSystemUI();
                    } else {
                        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        showSystemUI();
                    }
                }
            });
        }
        if (!wasRestored) {
            // cueVideo loads without playing; playback is started in onLoaded. A restored player
            // is not cued again.
            player.cueVideo(VIDEO_ID);
        }
        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onLoaded(String s) {
                // Example: with isFinished false and position 42000, the player plays, seeks to
                // 42000 ms and pauses, showing the saved spot; with isFinished true it plays from
                // the start.
                if(isFirst) {
                    isFirst = false;
                    // Playback commands are sent 100 ms after loading, run on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    youTubePlayer.play();
                                    if (!isFinished) {
                                        youTubePlayer.seekToMillis(position);
                                        youTubePlayer.pause();
                                    }
                                    // From here the viewing counts as unfinished, so the next
                                    // launch resumes unless back, an error or an initialization
                                    // failure sets isFinished again.
                                    isFinished = false;
                                }
                            });
                        }
                    }, 100);
                }
            }

            @Override
            public void onAdStarted() {
            }

            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onVideoEnded() {
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {
                try {
                    // Drops saved progress so a later attempt starts over; exceptions thrown by
                    // the listener are swallowed.
                    position = 0;
                    isFinished = true;
                    if (interface_error != null) {
                        interface_error.OnError();
                    }
                }catch(Exception e){
                    return;
                }
            }
        });
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        try {
            // Same reset and notification as a player error, for a player that never initialized.
            position = 0;
            isFinished = true;
            if (interface_error != null) {
                interface_error.OnError();
            }
        }catch(Exception e){
            return;
        }
    }

    /**
     * With plain IMMERSIVE a user swipe brings the bars back, which the listener set in
     * setup_system_ui_changes undoes after a second.
     */
    private void hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        |View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        |View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Drops the hide flags but keeps the stable, full-screen layout flags, so bars reappear
     * without the content layout shifting.
     */
    private void showSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );
    }

    /**
     * Bars that become visible are hidden again 1000 ms later, and a separate call hides them 1000
     * ms after start-up.
     */
    private void setup_system_ui_changes(){
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener (
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Note that system bars will only be "visible" if none of the
                        // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                        if (visibility == 0) {
                            // The system bars became visible: hide them again after a delay.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideSystemUI();
                                }
                            }, 1000);
                        }
                    }
                });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSystemUI();
            }
        }, 1000);
    }
    @Override
    public void onBackPressed(){
        // In fullscreen, back only leaves fullscreen; otherwise the video is marked finished with
        // position 0, so the next open starts from the beginning.
        if(isFullScreen){
            if(youTubePlayer != null){
                youTubePlayer.setFullscreen(false);
                return;
            }
        }
        isFinished = true;
        position = 0;
        super.onBackPressed();
    }

    /**
     * Returns whether setRequestedOrientation completed without throwing; the fullscreen listener
     * ignores this result.
     */
    private boolean setOrientation(int orientation){
        try {
            setRequestedOrientation(orientation);
            return true;
        }catch(Exception e){
            return false;
        }
    }

    /**
     * Stores the listener in the static field; passing null stops notifications.
     */
    public static void setErrorListener(OnErrorListener listener){
        interface_error = listener;
    }

    @Override
    public void onPause(){
        if(youTubePlayer != null){
            // Saved so a later launch can seek here; onLoaded uses it only while isFinished is
            // false.
            position = youTubePlayer.getCurrentTimeMillis();
            TagLogger.log("tag_youtube", "onPause position = " + youTubePlayer.getCurrentTimeMillis());
        }
        super.onPause();
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onDestroy(){
        if(youTubePlayer != null){
            // After a back press this overwrites the zeroed position, but isFinished stays true so
            // the value goes unused.
            position = youTubePlayer.getCurrentTimeMillis();
            TagLogger.log("tag_youtube", "onDestroy position = " + youTubePlayer.getCurrentTimeMillis());
        }
        super.onDestroy();
    }
}
