/*
 * Selection and clear hooks for view holders; VHItem implements both with empty bodies.
 */
package com.lanbenia.mov.Recording;

public interface Rec_ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
