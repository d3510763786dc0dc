/*
 * Stand-in for the unserved ARE rich-text editor: the Left tool (see ToolItem).
 */
package com.chinalwb.are.styles.a;

import android.text.Layout;
import android.text.style.AlignmentSpan;

public class f extends ToolItem {

    public f() {
        super("Left", true);
    }

    @Override
    Object newSpan() {
        return new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
    }

    @Override
    boolean isStyle(Object span) {
        return span instanceof AlignmentSpan && ((AlignmentSpan) span).getAlignment() == Layout.Alignment.ALIGN_NORMAL;
    }
}
