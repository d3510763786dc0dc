/*
 * Stand-in for the unserved ARE rich-text editor: the Bold tool (see ToolItem).
 */
package com.chinalwb.are.styles.a;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class e extends ToolItem {

    public e() {
        super("Bold", false);
    }

    @Override
    Object newSpan() {
        return new StyleSpan(Typeface.BOLD);
    }

    @Override
    boolean isStyle(Object span) {
        return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.BOLD;
    }
}
