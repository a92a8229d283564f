package com.lanbenia.mov.Channels;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An implementation of {@link ItemTouchHelper.Callback} that reports drag moves to a
 * {@link Channel_ItemAdapter}. Long-press dragging and swiping are disabled, so drags must be
 * started manually.<br/>
 * <br/>
 * Expects the <code>RecyclerView.Adapter</code> to react to {@link
 * Channel_ItemTouchHelperAdapter} callbacks and the <code>RecyclerView.ViewHolder</code> to implement
 * {@link Channel_ItemTouchHelperViewHolder}.
 */
public class Channel_EditItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final Channel_ItemAdapter mAdapter;

    /**
     * Drags are started by the adapter's handle long-press through the drag listener, not by
     * ItemTouchHelper's own long-press detection.
     */
    public Channel_EditItemTouchHelperCallback(Channel_ItemAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // With user swipes off, the horizontal swipe flags below only take effect for a swipe
        // started in code.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag in all directions, swipe horizontally
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN  | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT ;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Notify the adapter of the move

        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

        // Returning true tells ItemTouchHelper the move was applied, so it keeps dragging the view
        // from its new slot.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Notify the adapter of the dismissal
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }


}
