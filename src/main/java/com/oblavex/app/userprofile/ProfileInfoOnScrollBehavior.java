/*
 * Lets a CoordinatorLayout drive the ProfileInfoView inside its ElasticDragDismissLinearLayout
 * child from nested scrolling. Only purely vertical nested scrolls are accepted. The first
 * pre-scroll looks up the ProfileInfoView by id and caches it. Each later scroll step passes the
 * sign of the vertical distance consumed to setInfoVisible, which animates the social info
 * container. Every override casts the child and forwards to a public handle method, so this
 * behavior must only be attached to an ElasticDragDismissLinearLayout.
 */
package com.oblavex.app.userprofile;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.oblavex.app.R;
import com.oblavex.app.common.widget.elasticdraglayout.ElasticDragDismissLinearLayout;

/**
 * Behavior for an ElasticDragDismissLinearLayout that toggles the social info
 * of its {@link ProfileInfoView} on vertical nested scrolls.
 */

public class ProfileInfoOnScrollBehavior extends CoordinatorLayout.Behavior {

  /**
   * Set once the ProfileInfoView has been cached; nothing resets it.
   */
  private boolean initialized = false;
  private ProfileInfoView profileInfoView;

  private void hideInfo() {
    profileInfoView.setInfoVisible(false);
  }

  private void showInfo() {
    profileInfoView.setInfoVisible(true);
  }

  public void handleScroll(CoordinatorLayout parent,
                           ElasticDragDismissLinearLayout scrollView,
                           View target, int dxConsumed,
                           int dyConsumed, int dxUnconsumed,
                           int dyUnconsumed, int type) {
    // A positive dy calls setInfoVisible(true), which collapses the container, a negative dy
    // expands it, and zero changes nothing. This relies on handlePreScroll having run first, since
    // profileInfoView stays null until then.
    if (dyConsumed > 0) {
      showInfo();
    } else if (dyConsumed < 0) {
      hideInfo();
    }
  }

  public void handlePreScroll(CoordinatorLayout parent,
                              ElasticDragDismissLinearLayout child,
                              View target, int dx, int dy, int[] consumed, int type) {
    if (!initialized) {
      profileInfoView = (ProfileInfoView) child.findViewById(R.id.profile_info_view);
      initialized = true;
    }
  }

  /**
   * Forwards to the default CoordinatorLayout.Behavior layout, which returns false, so the parent
   * lays the child out normally.
   */
  public boolean layoutChild(CoordinatorLayout parent, ElasticDragDismissLinearLayout child, int layoutDirection) {
    return super.onLayoutChild(parent, child, layoutDirection);
  }

  public boolean acceptNestedScroll(CoordinatorLayout coordinatorLayout,
                                    ElasticDragDismissLinearLayout child,
                                    View directTargetChild,
                                    View target, int axes, int type) {
    // Uses exact equality, so an axes mask that also carries the horizontal bit is rejected.
    return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
  }

  @Override
  public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
    return layoutChild(parent, (ElasticDragDismissLinearLayout) child, layoutDirection);
  }

  @Override
  public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                     View child, View directTargetChild,
                                     View target, int nestedScrollAxes, int type) {
    return acceptNestedScroll(coordinatorLayout, (ElasticDragDismissLinearLayout) child,
                              directTargetChild, target, nestedScrollAxes, type);
  }

  @Override
  public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                             View target, int dxConsumed, int dyConsumed,
                             int dxUnconsumed, int dyUnconsumed, int type) {
    handleScroll(coordinatorLayout, (ElasticDragDismissLinearLayout) child,
                 target, dxConsumed, dyConsumed, dxUnconsumed,
                 dyUnconsumed, type);
  }

  @Override
  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx,
                                int dy, int[] consumed, int type) {
    handlePreScroll(coordinatorLayout, (ElasticDragDismissLinearLayout) child, target,
                    dx, dy, consumed, type);
  }
}
