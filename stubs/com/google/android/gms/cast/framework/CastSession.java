// Stand-in for the Google Cast SDK (not served): a session with one receiver, its media client and volume.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;

public class CastSession extends Session {

    private final CastDevice device;
    private final RemoteMediaClient client = new RemoteMediaClient();
    private double volume = 1;

    CastSession(CastDevice device) {
        this.device = device;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return client;
    }

    public CastDevice getCastDevice() {
        return device;
    }

    public void setVolume(double level) throws IOException {
        if (!isConnected())
            throw new IOException("Session is not connected");
        // Kept locally and clamped to 0..1; the SDK sends the level to the receiver.
        volume = Math.max(0, Math.min(1, level));
    }

    public double getVolume() {
        return volume;
    }
}
