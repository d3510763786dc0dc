/*
 * Stand-in for the unserved ARE rich-text editor: the Strike tool (see ToolItem).
 */
package com.chinalwb.are.styles.a;

import android.text.style.StrikethroughSpan;

public class d extends ToolItem {

    public d() {
        super("Strike", false);
    }

    @Override
    Object newSpan() {
        return new StrikethroughSpan();
    }

    @Override
    boolean isStyle(Object span) {
        return span instanceof StrikethroughSpan;
    }
}
