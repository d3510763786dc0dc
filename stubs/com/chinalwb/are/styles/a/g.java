/*
 * Stand-in for the unserved ARE rich-text editor: the Center tool (see ToolItem).
 */
package com.chinalwb.are.styles.a;

import android.text.Layout;
import android.text.style.AlignmentSpan;

public class g extends ToolItem {

    public g() {
        super("Center", true);
    }

    @Override
    Object newSpan() {
        return new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
    }

    @Override
    boolean isStyle(Object span) {
        return span instanceof AlignmentSpan && ((AlignmentSpan) span).getAlignment() == Layout.Alignment.ALIGN_CENTER;
    }
}
