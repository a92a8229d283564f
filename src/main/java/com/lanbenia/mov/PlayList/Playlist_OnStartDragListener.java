/*
 * Playlist-named alias of Channel_OnStartDragListener with no methods of its own.
 */
package com.lanbenia.mov.PlayList;

import com.lanbenia.mov.Channels.Channel_OnStartDragListener;

public interface Playlist_OnStartDragListener extends Channel_OnStartDragListener {
}
