/*
 * Single-method callback that receives the RecyclerView view holder whose drag should start.
 */
package com.lanbenia.mov.Channels;

import androidx.recyclerview.widget.RecyclerView;

public interface Channel_OnStartDragListener {
  void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
