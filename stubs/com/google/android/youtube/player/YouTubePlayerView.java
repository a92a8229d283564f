// Stand-in for the YouTube Android Player API (not served): a view whose player keeps the cued video's state and clock; no video is drawn.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Accepts any context; the SDK throws unless it is a YouTubeBaseActivity.
     */
    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        Player player = new Player();
        // Always succeeds and ignores the key; the SDK binds to the YouTube app and can fail with
        // SERVICE_MISSING.
        HANDLER.post(() -> listener.onInitializationSuccess(this, player, false));
    }

    public static class Player implements YouTubePlayer {
        private static Player last;
        private PlayerStateChangeListener stateListener;
        private OnFullscreenListener fullscreenListener;
        private String videoId;
        private boolean playing;
        private boolean fullscreen;
        private int base;
        private long since;

        Player() {
            last = this;
        }

        public static Player lastForTest() {
            return last;
        }

        public void endVideoForTest() {
            setState(false, getCurrentTimeMillis());
            if (stateListener != null)
                stateListener.onVideoEnded();
        }

        public void errorForTest(ErrorReason reason) {
            setState(false, getCurrentTimeMillis());
            if (stateListener != null)
                stateListener.onError(reason);
        }

        private void setState(boolean playing, int position) {
            this.playing = playing;
            base = position;
            since = SystemClock.elapsedRealtime();
        }

        @Override
        public void cueVideo(String id) {
            videoId = id;
            setState(false, 0);
            HANDLER.post(() -> {
                if (stateListener != null) {
                    stateListener.onLoading();
                    stateListener.onLoaded(id);
                }
            });
        }

        @Override
        public void play() {
            if (videoId == null || playing)
                return;
            setState(true, base);
            HANDLER.post(() -> {
                if (stateListener != null)
                    stateListener.onVideoStarted();
            });
        }

        @Override
        public void pause() {
            setState(false, getCurrentTimeMillis());
        }

        @Override
        public void seekToMillis(int milliseconds) {
            if (videoId != null)
                setState(playing, Math.max(0, milliseconds));
        }

        @Override
        public int getCurrentTimeMillis() {
            // Runs on past any video end until a test ends it; the SDK's position stops at the
            // video's length.
            return playing ? (int) (base + SystemClock.elapsedRealtime() - since) : base;
        }

        @Override
        public void setFullscreen(boolean on) {
            if (fullscreen == on)
                return;
            fullscreen = on;
            HANDLER.post(() -> {
                if (fullscreenListener != null)
                    fullscreenListener.onFullscreen(on);
            });
        }

        @Override
        public void setFullscreenControlFlags(int controlFlags) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }
    }
}
