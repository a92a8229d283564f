/*
 * Adds a fixed 4 px gap below each RecyclerView item except the last. For example, with five
 * items, positions 0 to 3 get the gap and position 4 gets none.
 */
package com.lanbenia.mov.Recording;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class Rec_VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {


    private final int verticalSpaceHeight;

    public Rec_VerticalSpaceItemDecoration() {
        this.verticalSpaceHeight = 4;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1)
            outRect.bottom = verticalSpaceHeight;
    }
}
