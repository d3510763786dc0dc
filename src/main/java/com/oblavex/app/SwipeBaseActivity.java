/*
 * Makes a left-to-right horizontal fling anywhere in the activity call the subclass's
 * onSwipeRight. onCreate builds a GestureDetector, and dispatchTouchEvent feeds it each touch
 * before any view sees it.
 */
package com.oblavex.app;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class SwipeBaseActivity extends BaseOblavexActivity {

    private GestureDetector gestureDetector;

    protected abstract void onSwipeRight();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch first. A handled fling consumes the event, and child views
        // receive a cancel in its place.
        if (gestureDetector != null) {
            if (gestureDetector.onTouchEvent(ev)) {
                // The cancel is a copy of the event and is recycled after dispatch.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this, new SwipeGestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return gestureDetector.onTouchEvent(e);
    }

    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A fling must travel more than 120 px to the right, at a horizontal speed over 200 px/s.
         */
        private static final int SWIPE_THRESHOLD = 120;
        private static final int SWIPE_VELOCITY_THRESHOLD = 200;

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            boolean result = false;
            float diffY = event1.getY() - event2.getY();
            // Vertical travel over 250 px counts as a scroll, not a swipe; for example, dy 300
            // returns false even after a long rightward move.
            if (Math.abs(diffY) > 250) {
                return false;
            }
            // left to right swipe
            if (event2.getX() - event1.getX() > SWIPE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                SwipeBaseActivity.this.onSwipeRight();
                result = true;
            }
            return result;
        }
    }
}
