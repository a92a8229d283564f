package com.lanbenia.mov.ActionTV.MyRecyclerView;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbenia.mov.Channels.Channel_RecyclerItemClickListener;

public class RecyclerItemClickListener extends Channel_RecyclerItemClickListener {
    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        super(context, recyclerView, listener);
    }
}
