/*
 * Lets the image be dragged vertically from a home position the caller sets with setStartXY,
 * springs it back there on release, and reports a vertical release past a threshold as a swipe
 * down or up, and a single tap as a click, through OnActionListener. The touch switch moves the
 * view and sorts releases, while a GestureDetector fed the same events finds taps. Each callback
 * needs state IDLE and sets IN_PROGRESS, so after one action further gestures are ignored until
 * the caller calls setState(State.IDLE).
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class KlDragableImageView extends AppCompatImageView {

    private static final String TAG = KlDragableImageView.class.getSimpleName();
    /**
     * Pixels the view must sit from its home position on release, along the larger axis, before a
     * swipe is reported.
     */
    private static final int SWIPE_THRESHOLD = 60;
    private static final int DRAG_ANIMATION_DURATION = 0;
    private static final int RELEASE_ANIMATION_DURATION = 500;
    /**
     * Dragging is only applied while the view is less than this many pixels from startY.
     */
    private static final int MAX_DRAG_PIX = 100;
    /**
     * Offset from the finger's raw screen position to the view, taken on press so the view keeps
     * its grab point while following the finger.
     */
    private float dX;
    private float dY;
    private GestureDetector mGestureDetector;
    /**
     * Home position from setStartXY; both are 0 until that is called, and moves and the release
     * animation pin the view to them.
     */
    private float startX, startY;
    private OnActionListener mOnActionListener;
    private State mState = State.IDLE;

    public KlDragableImageView(Context context) {
        super(context);
        init(context);
    }

    public KlDragableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KlDragableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mState = State.IDLE;
        mGestureDetector = new GestureDetector(context, new SingleTapListener());
    }

    /**
     * True when y is positive and within MAX_DRAG_PIX of initY; with initY 200, y 290 (90 away)
     * gives true and y 310 (110 away) gives false.
     */
    private boolean shouldMoveVertically(float initY, float y) {
        return (Float.compare(y, 0) > 0) && (Math.abs(y - initY) < MAX_DRAG_PIX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dX = getX() - event.getRawX();
                dY = getY() - event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // The current position, not the target, is checked against MAX_DRAG_PIX, so one
                // fast move can carry the view past the limit before later moves stop.
                if (Float.compare(event.getRawY() + dY, 0) > 0 && shouldMoveVertically
                        (startY, getY())) {
                    this.animate()
                            .x(startX)
                            .y(event.getRawY() + dY)
                            .setDuration(DRAG_ANIMATION_DURATION)
                            .start();
                }
                break;

            case MotionEvent.ACTION_UP:

                // Position is read before the release animation starts, since that animation
                // changes getX and getY over its 500 ms.
                final float toX = getX(), toY = getY();
                this.animate()
                        .x(startX)
                        .y(startY)
                        .setDuration(RELEASE_ANIMATION_DURATION)
                        .start();

                try {
                    final float diffY = toY - startY;
                    final float diffX = toX - startX;

                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD) {
                            if (diffX > 0) {
                                if (mOnActionListener != null && mState.equals(State.IDLE)) {
                                }
                            } else {
                                if (mOnActionListener != null && mState.equals(State.IDLE)) {
                                }
                            }

                        }
                    } else {
                        // With startY 200, a release at 270 gives diffY 70, above 60 and positive,
                        // so onSwipeDown fires; a release at 150 gives -50, under the threshold,
                        // so nothing fires.
                        if (Math.abs(diffY) > SWIPE_THRESHOLD) {
                            if (diffY > 0) {
                                if (mOnActionListener != null && mState.equals(State.IDLE)) {
                                    mState = State.IN_PROGRESS;
                                    mOnActionListener.onSwipeDown();
                                }
                            } else {
                                if (mOnActionListener != null && mState.equals(State.IDLE)) {
                                    mState = State.IN_PROGRESS;
                                    mOnActionListener.onSwipeUp();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }

        if (mGestureDetector.onTouchEvent(event)) {
        }

        // Consuming every event keeps the following move and up events coming to this view after a
        // press.
        return true;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.mOnActionListener = onActionListener;
    }

    public void setStartXY(float x, float y) {
        this.startX = x;
        this.startY = y;
    }

    public void setState(State state) {
        this.mState = state;
    }

    public enum State {
        IN_PROGRESS, IDLE
    }

    public interface OnActionListener {

        void onClicked();

        void onSwipeDown();

        void onSwipeUp();
    }

    private final class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {

            // Taps pass the same IDLE guard as swipes, so a tap after a swipe is ignored until the
            // state is reset.
            if (mOnActionListener != null && mState.equals(State.IDLE)) {
                mState = State.IN_PROGRESS;
                mOnActionListener.onClicked();
            }

            return super.onSingleTapUp(event);
        }
    }
}
