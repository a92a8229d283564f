/*
 * Receives item move and dismissal positions from Rec_EditItemTouchHelperCallback.
 */
package com.lanbenia.mov.Recording;

public interface Rec_ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
