/*
 * Callback taking the view holder whose drag should begin; RecyclerViewAdapter keeps one as
 * mDragStartListener.
 */
package com.lanbenia.mov.Recording;

import androidx.recyclerview.widget.RecyclerView;

public interface Rec_OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
