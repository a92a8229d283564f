// Stand-in for the YouTube Android Player API (not served): why a player could not be initialized.
package com.google.android.youtube.player;

/**
 * A subset of the SDK's.
 */
public enum YouTubeInitializationResult {
    SUCCESS, INTERNAL_ERROR, SERVICE_MISSING
}
