/*
 * Adapts ItemTouchHelper to RecyclerViewAdapter, reporting vertical drags through onItemMove and
 * swipes through onItemDismiss.
 */
package com.lanbenia.mov.Recording;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class Rec_EditItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final RecyclerViewAdapter mAdapter;

    public Rec_EditItemTouchHelperCallback(RecyclerViewAdapter adapter) {
        mAdapter = adapter;
    }




    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // Drag and swipe flags are declared, but both automatic triggers below return false. A
        // drag therefore starts only from an explicit ItemTouchHelper.startDrag call, and swiping
        // never starts.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
    {
        // Returning true tells the helper the move was applied.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
