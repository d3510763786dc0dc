/*
 * Stand-in for the unserved ARE rich-text editor: the Italic tool (see ToolItem).
 */
package com.chinalwb.are.styles.a;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class b_2 extends ToolItem {

    public b_2() {
        super("Italic", false);
    }

    @Override
    Object newSpan() {
        return new StyleSpan(Typeface.ITALIC);
    }

    @Override
    boolean isStyle(Object span) {
        return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.ITALIC;
    }
}
