/*
 * CoordinatorLayout behavior that slides a bottom LinearLayout off screen while content scrolls
 * toward its end, and back when it scrolls the other way. onLayoutChild records the child's height
 * as the slide distance. onStartNestedScroll accepts only vertical nested scrolls, and
 * onNestedPreScroll starts a 400 ms animation only when the scroll direction disagrees with the
 * hidden flag.
 */
package com.oblavex.app.common.widget;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.LinearLayout;

public class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

    private static final int ANIM_DURATION = 400;

    private int height;
    /**
     * Tracks the last direction animated, so repeated scroll events in the same direction do not
     * restart the animation.
     */
    private boolean hidden = false;

    public BottomNavigationViewBehavior() {
    }

    private void slideDown(LinearLayout child) {
        child.clearAnimation();
        child.animate().translationY(height).setDuration(ANIM_DURATION);
    }

    private void slideUp(LinearLayout child) {
        child.clearAnimation();
        child.animate().translationY(0).setDuration(ANIM_DURATION);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, LinearLayout child, int layoutDirection) {
        // Re-read on every layout, so the slide distance follows the child's current height.
        height = child.getHeight();

        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child,
                                       View directTargetChild, View target, int axes, int type) {
        // Matches only a purely vertical axes value, so a mask that combines horizontal and
        // vertical is rejected.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type) {

    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // Positive dy scrolls content toward its end and hides the bar; negative dy brings it
        // back. A dy of zero changes nothing.
        if (dy > 0 && !hidden) {
            slideDown(child);
            hidden = true;
        } else if (dy < 0 && hidden) {
            slideUp(child);
            hidden = false;
        }
    }

}
