/*
 * Stand-in for the unserved ARE rich-text editor: the Quote tool (see ToolItem).
 */
package com.chinalwb.are.styles.a;

import android.text.style.QuoteSpan;

public class i extends ToolItem {

    public i() {
        super("Quote", true);
    }

    @Override
    Object newSpan() {
        return new QuoteSpan();
    }

    @Override
    boolean isStyle(Object span) {
        return span instanceof QuoteSpan;
    }
}
