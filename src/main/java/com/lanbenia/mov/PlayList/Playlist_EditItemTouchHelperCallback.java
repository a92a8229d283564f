/*
 * Routes gestures in the playlist list to Playlist_ItemAdapter: a drag step goes to onItemMove, a
 * swipe to onItemDismiss. When the gesture ends, the adapter's isOnMove flag, set when the grab
 * handle started the drag, is cleared.
 */
package com.lanbenia.mov.PlayList;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbenia.mov.Recording.Rec_EditItemTouchHelperCallback;

/**
 * Rec callback's flags (vertical drag, no long-press drag, no swipe) with moves sent to the playlist
 * adapter instead.
 */
public class Playlist_EditItemTouchHelperCallback extends Rec_EditItemTouchHelperCallback {

    private final Playlist_ItemAdapter mAdapter;

    public Playlist_EditItemTouchHelperCallback(Playlist_ItemAdapter adapter) {
        // The parent gets no adapter; moves and swipes are overridden below so they reach mAdapter
        // instead.
        super(null);
        mAdapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView runs when a drag ends, so this is where the drag state begun by the grab
        // handle's long press is reset.
        mAdapter.isOnMove = false;
    }
}
