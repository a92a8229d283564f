// Stand-in for ConnectSDK (not served): the volume of a device, from 0.0 to 1.0.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

/**
 * Has no volumeUp, volumeDown or mute methods here.
 */
public interface VolumeControl {

    void setVolume(float volume, ResponseListener<Object> listener);

    void getVolume(VolumeListener listener);

    interface VolumeListener extends ResponseListener<Float> {
    }
}
