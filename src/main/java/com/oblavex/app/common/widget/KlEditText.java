/*
 * An edit text with no background drawable, so no underline is drawn, that keeps the padding it
 * had at construction so its inner spacing stays the same.
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class KlEditText extends AppCompatEditText {
    public KlEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public KlEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public KlEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        removeLineWithoutResettingPadding();
    }

    private void removeLineWithoutResettingPadding() {
        int bottomPadding = getPaddingBottom();
        int startPadding = ViewCompat.getPaddingStart(this);
        int endPadding = ViewCompat.getPaddingEnd(this);
        int topPadding = getPaddingTop();
        // Padding is read first and reapplied afterwards so clearing the background leaves it as
        // it was; start and end are used instead of left and right so right-to-left layouts keep
        // their sides.
        ViewCompat.setBackground(this, null);
        ViewCompat.setPaddingRelative(this, startPadding, topPadding, endPadding, bottomPadding);
    }
}
