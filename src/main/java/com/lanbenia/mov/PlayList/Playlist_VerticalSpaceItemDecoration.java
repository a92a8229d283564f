/*
 * Reuses the recordings list spacing unchanged for the playlist list.
 */
package com.lanbenia.mov.PlayList;

import com.lanbenia.mov.Recording.Rec_VerticalSpaceItemDecoration;

public class Playlist_VerticalSpaceItemDecoration extends Rec_VerticalSpaceItemDecoration {
}
