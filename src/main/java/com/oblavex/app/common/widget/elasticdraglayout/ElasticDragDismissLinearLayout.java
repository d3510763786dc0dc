/*
 * Acts as a nested scrolling parent for its scrolling content and as a nested scrolling child
 * toward its own parent. Downward scroll that the content cannot consume builds up totalDrag, and
 * half of it becomes the view's translation, reported to listeners on each change. Upward scroll
 * first pays back that drag before anything else scrolls. When the nested scroll stops, listeners
 * hear a dismissal if the translation reached a quarter of the height; otherwise the view animates
 * back.
 */
package com.oblavex.app.common.widget.elasticdraglayout;

import android.content.Context;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that follows its scrolling content when it is pulled down past its top, damped,
 * and tells its listeners it is dismissed when let go past a quarter of its height; otherwise it
 * springs back. Nested scrolls also pass on to its own parent, so a CoordinatorLayout behaviour
 * still sees them.
 */
public class ElasticDragDismissLinearLayout extends LinearLayout implements NestedScrollingParent {

    private static final float DRAG_ELASTICITY = 0.5f;

    /**
     * Forwards this view's nested scroll events upward so an ancestor such as a CoordinatorLayout
     * receives them.
     */
    private final NestedScrollingChildHelper childHelper = new NestedScrollingChildHelper(this);
    private final List<ElasticDragDismissListener> listeners = new ArrayList<>();
    private float totalDrag;

    public ElasticDragDismissLinearLayout(Context context) {
        super(context);
        childHelper.setNestedScrollingEnabled(true);
    }

    public ElasticDragDismissLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        childHelper.setNestedScrollingEnabled(true);
    }

    public void addListener(ElasticDragDismissListener listener) {
        listeners.add(listener);
    }

    private float dismissDistance() {
        // At least 1, so the fractions in drag never divide by zero before layout.
        return Math.max(getHeight() / 4f, 1f);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only vertical scrolls are accepted and passed upward.
        boolean vertical = (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        if (vertical) {
            childHelper.startNestedScroll(nestedScrollAxes);
        }
        return vertical;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // While the view is pulled down, upward scroll (positive dy) shrinks the drag first: with
        // totalDrag 50 and dy 80, this view consumes 50 and 30 goes on.
        if (totalDrag > 0 && dy > 0) {
            int used = (int) Math.min(dy, totalDrag);
            drag(-used);
            consumed[1] = used;
        }
        int[] parentConsumed = new int[2];
        // The parent is offered only what is left over, and its share adds to the consumed array
        // the child reads.
        if (childHelper.dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
            consumed[0] += parentConsumed[0];
            consumed[1] += parentConsumed[1];
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null);
        // Negative unconsumed dy means the content is at its top and the gesture still moves down;
        // that overscroll becomes drag.
        if (dyUnconsumed < 0) {
            drag(-dyUnconsumed);
        }
    }

    @Override
    public void onStopNestedScroll(View child) {
        childHelper.stopNestedScroll();
        // Compares the damped offset: height 800 gives a dismiss distance of 200, reached at
        // totalDrag 400; on dismissal totalDrag is not reset and the view stays translated.
        if (totalDrag * DRAG_ELASTICITY >= dismissDistance()) {
            for (ElasticDragDismissListener listener : listeners) {
                listener.onDragDismissed();
            }
        } else if (totalDrag > 0) {
            totalDrag = 0;
            animate().translationY(0).setDuration(200).start();
        }
    }

    private void drag(float pixels) {
        // Floors at 0, so paying back more than was dragged cannot push the view upward.
        totalDrag = Math.max(0, totalDrag + pixels);
        float offset = totalDrag * DRAG_ELASTICITY;
        setTranslationY(offset);
        for (ElasticDragDismissListener listener : listeners) {
            // The damped fraction is capped at 1; the raw fraction is uncapped and twice the
            // damped one.
            listener.onDrag(Math.min(1f, offset / dismissDistance()), offset, totalDrag / dismissDistance(), totalDrag);
        }
    }
}
