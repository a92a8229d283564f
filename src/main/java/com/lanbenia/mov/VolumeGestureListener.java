/*
 * Feeds touch events into a GestureDetector and turns each fling into a vertical step count. The
 * distance moved is scaled to the touched view's height, so a full-height fling gives 15, and the
 * count is passed to onSwipeTop or onSwipeBottom. Those two methods are empty, for a subclass to
 * override. onTouch stores the view before passing the event on, so that onFling can read the
 * view's height.
 */
package com.lanbenia.mov;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class VolumeGestureListener implements View.OnTouchListener {
    View view;
    private final GestureDetector gestureDetector;

    public VolumeGestureListener(Context ctx){
        this.gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 0;
        private static final int SWIPE_VELOCITY_THRESHOLD = 10;

        /**
         * Returning true here is what lets the detector go on tracking the gesture and report the
         * fling.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                // For example, 200 px down on a 600 px view gives round(3000 / 600) = 5 steps
                // down. 300 px up gives round(-7.5) = -7, which becomes 7 steps up.
                float distanceY = e2.getY() - e1.getY();
                if (distanceY > 0) {
                    onSwipeBottom(Math.round((distanceY * 15) / view.getHeight()));
                } else {
                    onSwipeTop(- Math.round((distanceY * 15) / view.getHeight()));
                }
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.view = v;
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeTop(int count) { }

    public void onSwipeBottom(int count) {    }

}
