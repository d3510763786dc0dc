/*
 * Stand-in for the unserved ARE rich-text editor: the Right tool (see ToolItem).
 */
package com.chinalwb.are.styles.a;

import android.text.Layout;
import android.text.style.AlignmentSpan;

public class h extends ToolItem {

    public h() {
        super("Right", true);
    }

    @Override
    Object newSpan() {
        return new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
    }

    @Override
    boolean isStyle(Object span) {
        return span instanceof AlignmentSpan && ((AlignmentSpan) span).getAlignment() == Layout.Alignment.ALIGN_OPPOSITE;
    }
}
