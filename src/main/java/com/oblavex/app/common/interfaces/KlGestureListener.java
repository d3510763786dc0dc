/*
 * Classifies each fling by the angle between its first and last touch points, and the resulting
 * direction code decides whether the fling counts as handled and whether the listener is called.
 */
package com.oblavex.app.common.interfaces;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns taps and flings into OblavexVideoSurfaceListener calls. Only a leftward fling and a single
 * tap reach the listener.
 */
public class KlGestureListener implements GestureDetector.OnGestureListener {

    private OblavexVideoSurfaceListener mListener;

    public KlGestureListener(OblavexVideoSurfaceListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true marks the down event handled, so a detector fed from a touch handler
        // keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The starting event can arrive null, and the fling is then reported unhandled.
        if (e1 == null) {
            return false;
        }
        float x1 = e1.getX();
        float y1 = e1.getY();

        float x2 = e2.getX();
        float y2 = e2.getY();

        int direction = getSlope(x1,y1,x2,y2);
        boolean result = true;

        // Up, down and right flings are still reported handled, with no callback; only code 0
        // returns false.
        switch(direction){
            case 1: // Up
            case 3: // Down
            case 4: // Right
            break;

            case 2: // Left
                mListener.onRightToLeftSwipe();
                break;

            default:
                result = false;
        }
        return result;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        mListener.onToggleControl();
        return true;
    }


    private int getSlope(float x1, float y1, float x2, float y2) {
        // The y difference is start minus end because screen y grows downward, so an upward drag
        // gives a positive angle. Example: (100,100) to (0,100) gives atan2(0,-100) = 180 degrees,
        // code 2. Exactly 135 degrees is caught first as code 1, and exactly -45 matches no range
        // and yields 0.
        Double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
        if (angle > 45 && angle <= 135)
        //Top Swipe
            return 1;
        if (angle >= 135 && angle <= 180 || angle < -135 && angle >= -180)
        //Left Swipe
            return 2;
        if (angle < -45 && angle>= -135)
        //Swipe down
            return 3;
        if (angle > -45 && angle <= 45)
        //Right Swipe
            return 4;
        return 0;
    }

    public interface OblavexVideoSurfaceListener{
        void onRightToLeftSwipe();
        void onToggleControl();
    }
}
