/*
 * Builds a popup whose root is a vertical layout holding a pointer image above a content frame, so
 * content and background set by callers go into the frame rather than the popup itself.
 * showAsPointer centres the popup horizontally on the anchor, clamped to the screen. It then
 * places the pointer over the anchor's centre or at the left edge and shows the popup below the
 * anchor.
 */
package com.oblavex.app.common.widget.dropdown;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup under an anchor view, with a pointer image above its content pointing at the anchor.
 */
public class ToolTipPopupWindow extends PopupWindow {

    public enum AlignMode {
        /** The pointer sits over the anchor's centre, wherever the popup itself has to go. */
        AUTO_OFFSET,
        /** The pointer sits at the popup's left edge. */
        DEFAULT
    }

    private final LinearLayout container;
    private final ImageView pointer;
    private final FrameLayout content;
    private AlignMode alignMode = AlignMode.DEFAULT;

    public ToolTipPopupWindow(Context context, int width) {
        super(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        pointer = new ImageView(context);
        content = new FrameLayout(context);
        container.addView(pointer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // super is called because the overrides below route views into the frame; the popup's own
        // background stays transparent, so only the content's background shows.
        super.setContentView(container);
        super.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches and focus let a tap outside the popup dismiss it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    @Override
    public void setContentView(View view) {
        // The null check covers any call made before the constructor has created the frame;
        // afterwards each view replaces the frame's previous one.
        if (content == null) {
            super.setContentView(view);
            return;
        }
        content.removeAllViews();
        content.addView(view);
    }

    /** The background of the content, below the pointer. */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // As with setContentView, the frame receives the background once it exists.
        if (content == null) {
            super.setBackgroundDrawable(background);
            return;
        }
        content.setBackground(background);
    }

    public void setPointerImageRes(int resId) {
        pointer.setImageResource(resId);
    }

    public void setAlignMode(AlignMode alignMode) {
        this.alignMode = alignMode;
    }

    public void showAsPointer(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        int anchorCenter = location[0] + anchor.getWidth() / 2;
        // The popup's left edge on screen, centred on the anchor and clamped onto the screen:
        // screen 1080, popup 400 and anchor centre 1000 give 800, clamped to 680.
        int left = Math.max(0, Math.min(anchorCenter - getWidth() / 2, screenWidth - getWidth()));
        // Measured with unspecified specs so the image's width is known before the popup is laid
        // out.
        pointer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // With the numbers above and a 40 px pointer, AUTO_OFFSET gives 1000 - 680 - 20 = 300 from
        // the popup's left; negative margins are clamped to 0.
        int pointerLeft = alignMode == AlignMode.AUTO_OFFSET ? anchorCenter - left - pointer.getMeasuredWidth() / 2 : 0;
        ((LinearLayout.LayoutParams) pointer.getLayoutParams()).leftMargin = Math.max(0, pointerLeft);
        // The x offset is relative to the anchor's left edge, so the popup lands at the computed
        // screen left.
        showAsDropDown(anchor, left - location[0], 0);
    }
}
