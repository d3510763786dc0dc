/*
 * Finds the URLSpan under each touch and turns taps and long presses on it into listener calls.
 * For link touches it returns true, so the superclass does not act on them. A down on a link
 * schedules a long-press runnable on the main-thread handler; an up or a cancel removes it. The up
 * reports a click only when that runnable has not already run. Touches away from links pass to
 * LinkMovementMethod unchanged.
 */
package com.oblavex.app.feeddetail;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Movement method of the descriptions and comments: a tap on a link reports its URL to the
 * LinkClickListener instead of opening it; a long press on it reports the URL as a long click.
 */
public class DescriptionMovementMethod extends LinkMovementMethod {

    public interface LinkClickListener {
        void onLinkClicked(String url, LinkInfo linkInfo);

        void onLongClick(String url);
    }

    /**
     * Where the tapped link stands in the text.
     */
    public static class LinkInfo {
        public final String url;
        public final int start;
        public final int end;

        LinkInfo(String url, int start, int end) {
            this.url = url;
            this.start = start;
            this.end = end;
        }
    }

    private final LinkClickListener listener;
    private final Context context;
    /**
     * Uses the main looper, so the long-press callback runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable longPress;
    /**
     * Set by the long-press runnable and cleared on each down, so the up that ends a long press
     * reports no click.
     */
    private boolean longPressed;

    public DescriptionMovementMethod(LinkClickListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    private URLSpan linkAt(TextView widget, Spannable buffer, MotionEvent event) {
        // Converts the touch to text-layout coordinates by removing the padding and adding the
        // scroll offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        // When spans overlap at the offset, the first one returned is used.
        return links.length > 0 ? links[0] : null;
    }

    @Override
    public boolean onTouchEvent(TextView widget, final Spannable buffer, MotionEvent event) {
        final URLSpan link = linkAt(widget, buffer, event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                if (link != null) {
                    longPress = new Runnable() {
                        @Override
                        public void run() {
                            longPressed = true;
                            listener.onLongClick(link.getURL());
                        }
                    };
                    // Fires after the system long-press timeout unless an up or a cancel removes
                    // it first.
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Removed even when the up lands off a link, so a finger that slid away never
                // fires a late long click.
                handler.removeCallbacks(longPress);
                if (link != null) {
                    if (!longPressed) {
                        listener.onLinkClicked(link.getURL(),
                                new LinkInfo(link.getURL(), buffer.getSpanStart(link), buffer.getSpanEnd(link)));
                    }
                    // Returning true keeps this up away from the superclass, which would otherwise
                    // act on the link.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                break;
            default:
                break;
        }
        // Moves, other actions and touches off a link fall through to the superclass.
        return super.onTouchEvent(widget, buffer, event);
    }
}
