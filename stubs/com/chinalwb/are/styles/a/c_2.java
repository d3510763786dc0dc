/*
 * Stand-in for the unserved ARE rich-text editor: the Underline tool (see ToolItem).
 */
package com.chinalwb.are.styles.a;

import android.text.style.UnderlineSpan;

public class c_2 extends ToolItem {

    public c_2() {
        super("Underline", false);
    }

    @Override
    Object newSpan() {
        return new UnderlineSpan();
    }

    @Override
    boolean isStyle(Object span) {
        return span instanceof UnderlineSpan;
    }
}
