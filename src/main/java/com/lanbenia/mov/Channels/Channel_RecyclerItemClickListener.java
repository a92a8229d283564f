/*
 * Detects taps and long presses on RecyclerView rows by looking at each touch before the
 * RecyclerView handles it, and reports the row's view and position to an OnItemClickListener. Taps
 * come from a GestureDetector. Long presses are timed by hand from the down event, and the touch
 * slop read at construction tells a hold apart from a scroll. The press state lives in fields that
 * each ACTION_DOWN resets, so one instance follows one gesture at a time.
 */
package com.lanbenia.mov.Channels;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

public class Channel_RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;
    private long startClickTime;
    private float startX, startY;
    private boolean isLongClickDone;
    /**
     * Distance in pixels, scaled for screen density, that a finger may move from the down point
     * and still count as holding still.
     */
    private final int touchSlop;
    private static final int MIN_CLICK_DURATION = 1200;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public Channel_RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The detector is used only to recognise taps. Returning true from onSingleTapUp makes its
        // onTouchEvent return true on the up event of a tap, and that is what triggers
        // onItemClick. onLongPress is left empty because long clicks are timed separately.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // Because of the && order, the detector only sees events that land on a row while a
        // listener is set.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(childView, rv.getChildPosition(childView));
        }

        // A long click is measured as time since ACTION_DOWN and checked on each ACTION_MOVE and
        // on the ACTION_UP. Once 1200 ms have passed, the first of them calls onItemLongClick, once
        // per press, unless the finger has left the touch slop around the ACTION_DOWN (a scroll).
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startClickTime = Calendar.getInstance().getTimeInMillis();
                startX = e.getX();
                startY = e.getY();
                isLongClickDone = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (Math.abs(e.getX() - startX) > touchSlop || Math.abs(e.getY() - startY) > touchSlop)
                    isLongClickDone = true;
                Calendar cl = Calendar.getInstance();
                long clickDuration = cl.getTimeInMillis() - startClickTime;
                if (clickDuration >= MIN_CLICK_DURATION && !isLongClickDone) {
                    isLongClickDone = true;
                    View longPressedView = rv.findChildViewUnder(e.getX(), e.getY());
                    if (longPressedView != null && mListener != null) {
                        mListener.onItemLongClick(longPressedView, rv.getChildPosition(longPressedView));
                    }
                }
                break;
        }

        // Returning false means the listener never intercepts, so the RecyclerView still scrolls
        // and its rows still get their own touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
