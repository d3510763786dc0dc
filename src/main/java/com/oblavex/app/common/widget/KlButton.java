/*
 * A button that signals its disabled state by fading.
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class KlButton extends AppCompatButton {

    public KlButton(Context context) {
        super(context);
    }

    public KlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KlButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Alpha is set before the base call on every change, so a disabled button draws at half
        // opacity and re-enabling restores it fully.
        setAlpha(enabled ? 1.0f : 0.5f);
        super.setEnabled(enabled);
    }
}
