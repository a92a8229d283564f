/*
 * Uses Channel_RecyclerItemClickListener's click handling unchanged for the playlist list; the
 * constructor passes the context, list and listener straight through.
 */
package com.lanbenia.mov.PlayList;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbenia.mov.Channels.Channel_RecyclerItemClickListener;

public class Playlist_RecyclerItemClickListener extends Channel_RecyclerItemClickListener {
    public Playlist_RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        super(context, recyclerView, listener);
    }
}
