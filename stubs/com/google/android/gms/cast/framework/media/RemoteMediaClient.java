// Stand-in for the Google Cast SDK (not served): tracks the media, play state, position and length of a receiver.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State lives here and changes at once on each call; the SDK sends commands to the receiver,
 * returns a PendingResult and updates its status when the receiver answers.
 */
public class RemoteMediaClient {

    private MediaInfo media;
    private boolean playing;
    private boolean paused;
    private long position;
    private long since;
    private long duration = -1;
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Only the status event; the SDK's callback also has metadata, queue and preload events.
     */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    public void registerCallback(Callback callback) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    /** The receiver has read the length of the loaded media and reports its status. */
    public void reportDurationForTest(long ms) {
        synchronized (this) {
            duration = ms;
        }
        reportStatus();
    }

    public synchronized void load(MediaInfo info, boolean autoplay, long playPositionMs) {
        media = info;
        duration = -1;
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
        return media == null ? -1 : duration > 0 ? duration : media.getStreamDuration();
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
        reportStatus();
    }

    private void reportStatus() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Callback c : callbacks)
                c.onStatusUpdated();
        });
    }
}
