// Stand-in for ConnectSDK (not served): the handle of media launched on a device.
package com.connectsdk.service.sessions;

import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;

public class LaunchSession {

    private final MediaPlayer player;

    public LaunchSession(MediaPlayer player) {
        this.player = player;
    }

    public void close(ResponseListener<Object> listener) {
        // Only closes media; it has no app or session id.
        player.closeMedia(this, listener);
    }
}
