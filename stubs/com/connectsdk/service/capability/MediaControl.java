// Stand-in for ConnectSDK (not served): controlling the media playing on a device.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface MediaControl {

    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void stop(ResponseListener<Object> listener);

    void seek(long position, ResponseListener<Object> listener);

    void getPlayState(PlayStateListener listener);

    void getPosition(PositionListener listener);

    enum PlayStateStatus {
        /**
         * Has no Buffering state, unlike ConnectSDK's enum.
         */
        Unknown, Idle, Playing, Paused, Finished
    }

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }

    interface PositionListener extends ResponseListener<Long> {
    }
}
