// Stand-in for FFmpeg Android Java's LoadBinaryResponseHandler (not served): the callbacks of FFmpeg.loadBinary.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {
    }

    public void onFailure() {
    }

    public void onSuccess() {
    }

    public void onFinish() {
    }
}
