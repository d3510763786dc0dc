/*
 * Lets the first child be dragged down when no scrolling view inside it can scroll further up.
 * onInterceptTouchEvent takes over a gesture once it moves down past the touch slop with the
 * content at its top. onTouchEvent then moves the content by half the finger's travel, and on
 * release calls the listener if the content travelled a fifth of the layout height, before
 * animating it back.
 */
package com.oblavex.app.common.widget.elasticrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A container whose content can be pulled down, damped, when it is scrolled to its top. Let go past
 * a fifth of its height it tells its listener; otherwise the content springs back.
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface PullToRefreshListener {
        void onRefresh(PullToRefreshLayout layout);
    }

    private static final float DRAG_ELASTICITY = 0.5f;

    /**
     * Finger travel in pixels needed before a move counts as a pull rather than a tap.
     */
    private final int touchSlop;
    private PullToRefreshListener listener;
    private float startY;
    /**
     * Set once the gesture is taken over; returning it from onInterceptTouchEvent sends the rest
     * of the gesture to onTouchEvent.
     */
    private boolean pulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean contentAtTop() {
        View content = content();
        return content != null && !canScrollTree(content);
    }

    /** True when some scrolling view inside the content is not at its top. */
    private boolean canScrollTree(View view) {
        // -1 asks about scrolling up, so true means the view is not at its top; the recursion
        // finds lists nested inside plain containers.
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollTree(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only on a downward move from the gesture's start beyond the slop,
                // with the content at its top; upward moves never start one.
                if (event.getY() - startY > touchSlop && contentAtTop()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // After an interception, startY still holds the down position recorded in
                // onInterceptTouchEvent, so the translation includes the slop already travelled.
                startY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half the travel below the start: a 300 px pull moves the content 150 px, and
                // moving above the start pins it at 0.
                content.setTranslationY(Math.max(0, event.getY() - startY) * DRAG_ELASTICITY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // A 1000 px tall layout has a threshold of 200, so the finger must travel 400 px.
                if (content.getTranslationY() >= getHeight() / 5f && listener != null) {
                    listener.onRefresh(this);
                }
                // Springs back in every case, whether or not the listener was called.
                content.animate().translationY(0).setDuration(200).start();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
