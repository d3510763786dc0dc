/*
 * Pads a content view at the bottom by the height of the window area hidden below the visible
 * display frame, such as a soft keyboard, so its lower part stays visible. A global layout
 * listener on the decor view recomputes the padding on each layout pass. An attach-state listener
 * re-registers it when the content is attached and removes it when detached.
 */
package com.oblavex.app.common.utils;

import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps the bottom of a sheet's content (the comment input) above the soft keyboard: while the
 * keyboard covers part of the screen, the content is padded at the bottom by that height.
 */
public class BottomSheetUtil {

    public BottomSheetUtil(final AppCompatActivity activity, final View content) {
        final View decor = activity.getWindow().getDecorView();
        // The padding from layout, captured once; each pass adds the covered height to this value
        // rather than to the current padding, so padding never piles up.
        final int basePadding = content.getPaddingBottom();
        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!content.isAttachedToWindow() && content.getParent() == null) {
                    return;
                }
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                // Example: root height 1920 and visible bottom 1200 while a keyboard shows gives
                // 720; with no keyboard the visible bottom equals the height and the result is 0;
                // negatives are clamped to 0.
                int covered = Math.max(0, decor.getRootView().getHeight() - visible.bottom);
                int padding = basePadding + covered;
                // Sets padding only when it changed, because setPadding requests another layout,
                // which would fire this listener again.
                if (content.getPaddingBottom() != padding) {
                    content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), padding);
                }
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removed before adding, so a reattachment leaves one registration rather than
                // two.
                decor.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                decor.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                decor.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
        });
    }
}
