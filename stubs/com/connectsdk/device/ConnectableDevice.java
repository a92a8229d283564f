// Stand-in for ConnectSDK (not served): a device made by a test; it plays nothing but keeps the media state a real one would report.
package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ErrorListener;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectableDevice {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private final Player player = new Player();
    private final String friendlyName;
    private final String modelName;
    private volatile boolean connected;

    public ConnectableDevice(String friendlyName, String modelName) {
        this.friendlyName = friendlyName;
        this.modelName = modelName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getConnectedServiceNames() {
        // Always empty here; ConnectSDK joins the names of the device's connected services.
        return "";
    }

    public boolean isConnected() {
        return connected;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * Only sets the flag and posts onDeviceReady on the main looper; the real device opens each of
     * its services, which can ask for pairing or fail.
     */
    public void connect() {
        connected = true;
        handler.post(() -> {
            for (ConnectableDeviceListener l : listeners)
                l.onDeviceReady(this);
        });
    }

    public void disconnect() {
        connected = false;
        handler.post(() -> {
            for (ConnectableDeviceListener l : listeners)
                l.onDeviceDisconnected(this);
        });
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    public MediaControl getMediaControl() {
        return player;
    }

    public VolumeControl getVolumeControl() {
        return player;
    }

    @Override
    public String toString() {
        return friendlyName;
    }

    private <T> void answer(ResponseListener<T> listener, T value) {
        if (listener != null)
            handler.post(() -> listener.onSuccess(value));
    }

    private class Player implements MediaPlayer, MediaControl, VolumeControl {
        private MediaInfo media;
        private float volume = 1;
        private PlayStateStatus state = PlayStateStatus.Idle;
        private long base;
        private long since;

        private boolean check(ErrorListener listener, boolean needMedia) {
            if (connected && (!needMedia || media != null))
                return true;
            ServiceCommandError error = new ServiceCommandError(connected ? "No media" : "Not connected");
            if (listener != null)
                handler.post(() -> listener.onError(error));
            return false;
        }

        private void setState(PlayStateStatus newState, long position) {
            state = newState;
            base = position;
            since = SystemClock.elapsedRealtime();
        }

        /**
         * The position comes from the clock, not a device: playing from a base of 2000 ms for 3 s
         * gives 5000, and it never stops at the media's end.
         */
        private long position() {
            return state == PlayStateStatus.Playing ? base + SystemClock.elapsedRealtime() - since : base;
        }

        public synchronized void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
            if (!check(listener, false))
                return;
            media = mediaInfo;
            setState(PlayStateStatus.Playing, 0);
            answer(listener, new MediaLaunchObject(new LaunchSession(this), this));
        }

        public synchronized void getMediaInfo(MediaInfoListener listener) {
            if (check(listener, true))
                answer(listener, media);
        }

        public synchronized void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
            if (!check(listener, false))
                return;
            media = null;
            setState(PlayStateStatus.Idle, 0);
            answer(listener, null);
        }

        public synchronized void play(ResponseListener<Object> listener) {
            control(listener, PlayStateStatus.Playing, position());
        }

        public synchronized void pause(ResponseListener<Object> listener) {
            control(listener, PlayStateStatus.Paused, position());
        }

        public synchronized void stop(ResponseListener<Object> listener) {
            control(listener, PlayStateStatus.Finished, 0);
        }

        public synchronized void seek(long position, ResponseListener<Object> listener) {
            control(listener, state, Math.max(0, position));
        }

        private void control(ResponseListener<Object> listener, PlayStateStatus newState, long position) {
            if (!check(listener, true))
                return;
            setState(newState, position);
            answer(listener, null);
        }

        public synchronized void setVolume(float newVolume, ResponseListener<Object> listener) {
            if (!check(listener, false))
                return;
            volume = newVolume;
            answer(listener, null);
        }

        public synchronized void getVolume(VolumeListener listener) {
            if (check(listener, false))
                answer(listener, volume);
        }

        public synchronized void getPlayState(PlayStateListener listener) {
            if (check(listener, false))
                answer(listener, state);
        }

        public synchronized void getPosition(PositionListener listener) {
            if (check(listener, false))
                answer(listener, position());
        }
    }
}
