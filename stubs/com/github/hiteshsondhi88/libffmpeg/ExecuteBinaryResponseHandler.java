// Stand-in for FFmpeg Android Java's ExecuteBinaryResponseHandler (not served): the callbacks of FFmpeg.execute; messages hold ffmpeg's output.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Lacks the library's onProgress callback, so no output arrives before onSuccess or onFailure.
 */
public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
