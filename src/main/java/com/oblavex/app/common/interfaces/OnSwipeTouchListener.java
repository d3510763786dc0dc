/*
 * Feeds every touch on a view to a gesture detector and reports downward flings through an
 * overridable hook.
 */
package com.oblavex.app.common.interfaces;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        mGestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Does nothing here, and a subclass can override it; distanceY is the positive pixel distance
     * moved downward.
     */
    public void onSwipeBottom(float distanceY) {
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event lets onTouch claim the gesture, which the later
            // fling depends on.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = true;
            if(e1 == null || e2 == null){
                result = false;
            }else {
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // A horizontal fling is consumed without a callback
                if (!(Math.abs(diffX) > Math.abs(diffY)) || !(Math.abs(diffX) > 100) || !(Math.abs(velocityX) > 100)) {
                    // Otherwise a fling travelling over 100 px at over 100 px/s vertically is
                    // consumed, and only a downward one (diffY > 0, e.g. a 150 px drop) reaches
                    // onSwipeBottom.
                    if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                        if (diffY > 0) {
                            onSwipeBottom(diffY);
                        }
                    } else {
                        result = false;
                    }
                }
            }
            return result;
        }
    }

}
