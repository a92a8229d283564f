// Stand-in for the Google Cast SDK (not served): tracks the media, play state and position of a receiver.
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {

    private MediaInfo media;
    private boolean playing;
    private boolean paused;
    private long position;
    private long since;

    public synchronized void load(MediaInfo info, boolean autoplay, long playPositionMs) {
        media = info;
        setState(autoplay, !autoplay, playPositionMs);
    }

    public synchronized void play() {
        if (media != null)
            setState(true, false, getApproximateStreamPosition());
    }

    public synchronized void pause() {
        if (media != null)
            setState(false, true, getApproximateStreamPosition());
    }

    public synchronized void stop() {
        media = null;
        setState(false, false, 0);
    }

    public synchronized void seek(long ms) {
        if (media != null)
            setState(playing, paused, Math.max(0, ms));
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized MediaInfo getMediaInfo() {
        return media;
    }

    public synchronized long getStreamDuration() {
        return media == null ? -1 : media.getStreamDuration();
    }

    public synchronized long getApproximateStreamPosition() {
        long pos = playing ? position + SystemClock.elapsedRealtime() - since : position;
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(pos, duration) : pos;
    }

    private void setState(boolean playing, boolean paused, long position) {
        this.playing = playing;
        this.paused = paused;
        this.position = position;
        since = SystemClock.elapsedRealtime();
    }
}
