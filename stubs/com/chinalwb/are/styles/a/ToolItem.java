/*
 * Stand-in for the unserved ARE rich-text editor: one tool of the toolbar. Its button, labelled with a word, toggles
 * one style on the linked editor's selection (or, for a paragraph style, on the paragraphs it touches). The tools,
 * as the app names them: b_2 italic, c_2 underline, d strikethrough, e bold, f align left, g align centre,
 * h align right, i quote.
 */
package com.chinalwb.are.styles.a;

import android.text.Editable;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.chinalwb.are.styles.toolbar.b_2;

public abstract class ToolItem {

    private final String label;
    private final boolean paragraph;

    ToolItem(String label, boolean paragraph) {
        this.label = label;
        this.paragraph = paragraph;
    }

    /** A new span of this tool's style. */
    abstract Object newSpan();

    /** True when the span is this tool's style. */
    abstract boolean isStyle(Object span);

    public void attach(final b_2 toolbar) {
        Button button = new Button(toolbar.getContext());
        button.setText(label);
        button.setAllCaps(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = toolbar.getEditText();
                if (editText != null) {
                    toggle(editText.getText(), editText.getSelectionStart(), editText.getSelectionEnd());
                }
            }
        });
        toolbar.addView(button);
    }

    /** Removes the style where it covers [start, end), else applies it there. */
    public void toggle(Editable text, int start, int end) {
        if (paragraph) {
            while (start > 0 && text.charAt(start - 1) != '\n') {
                start--;
            }
            while (end < text.length() && text.charAt(end) != '\n') {
                end++;
            }
        }
        if (start < 0 || start >= end) {
            return;
        }
        boolean removed = false;
        for (Object span : text.getSpans(start, end, Object.class)) {
            if (isStyle(span)) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                text.removeSpan(span);
                if (spanStart < start) {
                    text.setSpan(newSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (spanEnd > end) {
                    text.setSpan(newSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                removed = true;
            }
        }
        if (!removed) {
            text.setSpan(newSpan(), start, end, paragraph ? Spanned.SPAN_PARAGRAPH : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }
}
