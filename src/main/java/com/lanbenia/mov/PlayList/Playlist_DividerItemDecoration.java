/*
 * Uses the recordings list divider unchanged for the playlist list; both constructors pass their
 * arguments straight through, the second with a drawable resource id.
 */
package com.lanbenia.mov.PlayList;

import android.content.Context;

import com.lanbenia.mov.Recording.Rec_DividerItemDecoration;

public class Playlist_DividerItemDecoration extends Rec_DividerItemDecoration {
    public Playlist_DividerItemDecoration(Context context) {
        super(context);
    }

    public Playlist_DividerItemDecoration(Context context, int resId) {
        super(context, resId);
    }
}
