// Stand-in for the YouTube Android Player API (not served): the activity base class a player view needs.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * No lifecycle handling here.
 */
public class YouTubeBaseActivity extends Activity {
}
