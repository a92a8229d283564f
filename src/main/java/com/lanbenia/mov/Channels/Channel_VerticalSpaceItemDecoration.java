/*
 * Sets only the bottom offset of each item in a RecyclerView whose tag holds the span count. Items
 * get a small gap below them, and the final row gets a larger one so the list ends with extra
 * space. Nothing is changed when the tag is null.
 */
package com.lanbenia.mov.Channels;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbenia.mov.Functions;

public class Channel_VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Raw pixels, unlike the last-row space, which is converted through getDP.
     */
    private int verticalSpaceHeight = 4;
    private int verticalSpaceHeightLast = Functions.getDP(60);

    public Channel_VerticalSpaceItemDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getTag() != null) {
            int position = parent.getChildAdapterPosition(view);
            // With 10 items and a tag of 3, last is 1, so positions 0 to 8 get the small gap and
            // position 9 the large one. With 9 items, last is 0, so the second test applies:
            // positions 0 to 5 get the small gap and 6 to 8 the large one.
            int last = state.getItemCount() % (Integer) parent.getTag();
            // The tag holds the span count; items in the last row get the larger bottom space
            if (position < state.getItemCount() - last
                    && (last != 0 || position < state.getItemCount() - (Integer) parent.getTag())) {
                outRect.bottom = this.verticalSpaceHeight;
            } else {
                outRect.bottom = this.verticalSpaceHeightLast;
            }

        }
    }
}
