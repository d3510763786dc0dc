/*
 * A clickable text span that draws in one of two colours depending on a pressed flag. setPressed
 * flips the flag, and the new colour shows on the next draw.
 */
package com.oblavex.app.common.utils.autospan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

abstract class PressableSpan extends ClickableSpan {
    private boolean pressed;
    private int normalColor;
    private int pressedColor;
    private boolean underlined;

    PressableSpan(int normalColor, int pressedColor, boolean underlined) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.underlined = underlined;
    }

    void setPressed(boolean isSelected) {
        this.pressed = isSelected;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass sets the link colour and underline; both are overridden right after, and
        // the background highlight is cleared.
        super.updateDrawState(ds);
        ds.setColor(pressed ? pressedColor : normalColor);
        ds.bgColor = 0;
        ds.setUnderlineText(underlined);
    }
}
