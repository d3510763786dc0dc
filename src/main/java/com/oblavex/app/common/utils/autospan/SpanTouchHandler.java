package com.oblavex.app.common.utils.autospan;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Tracks one pressed span per gesture, highlights it while held and clicks it only on release over
 * it.
 */
class SpanTouchHandler extends LinkMovementMethod {
    private PressableSpan pressedSpan;

    /**
     * Returns the top-most pressable span that is currently being touched, or null if there isn't
     * such a span.
     *
     * @param widget   TextView, that called this method
     * @param buffer   Spannable of the TextView, that called this method
     * @param event    MotionEvent, received by the calling view
     * @return pressable span or null
     */
    private PressableSpan findTouchedSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates to layout coordinates: touch x 50 with 16 left padding and no
        // scroll gives 34.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // An empty range at off returns spans covering that offset; the first is taken.
        PressableSpan[] spans = buffer.getSpans(off, off, PressableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = findTouchedSpan(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            PressableSpan touchedSpan = findTouchedSpan(widget, buffer, event);
            // Sliding off the pressed span cancels it, so the later release does not click.
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            // Reached on up or cancel; the base method is called only while a span is still
            // pressed.
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                super.onTouchEvent(widget, buffer, event);
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
        }
        // Always consumes the event so the following move and up events keep arriving here.
        return true;
    }
}
