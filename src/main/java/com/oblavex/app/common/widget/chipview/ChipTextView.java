/*
 * Text view for chips whose constructors and setSelected only pass through to AppCompatTextView,
 * so it behaves exactly as that base class does.
 */
package com.oblavex.app.common.widget.chipview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ChipTextView extends AppCompatTextView {
    public ChipTextView(Context context) {
        super(context);
    }

    public ChipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }
}
