package com.lanbenia.mov.ActionTV.MyRecyclerView;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerViewFastScroller extends com.lanbenia.mov.BubbleRecyclerView.RecyclerViewFastScroller {
    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
