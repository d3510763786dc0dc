/*
 * Draws a horizontal seek control over values 0 to max: a full-length bar, a segment from
 * rangeStart to rangeEnd, the part of that segment up to progress in a highlight colour, and a
 * circular thumb at progress. Touch converts the x position to a value through the inverse of the
 * drawing mapping, updates progress and reports start, change and stop to the listener. Progress
 * set from code and from touch both pass through one clamp and notify the listener, with fromUser
 * telling them apart.
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The player's seek bar, in milliseconds: the whole video as a bar, the clip's range on it, the
 * played part of the range highlighted, and a thumb that can be dragged.
 */
public class KlSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(KlSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(KlSeekBar seekBar);

        void onStopTrackingTouch(KlSeekBar seekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekBarChangeListener listener;
    /**
     * At least 1 once set through setMaxValue, since xOf and onTouchEvent divide by it.
     */
    private int max = 100;
    private int progress;
    /**
     * The range bounds are stored as given and mapped to x the same way as progress.
     */
    private int rangeStart;
    private int rangeEnd;
    private int barColor = Color.LTGRAY;
    private int timelineColor = Color.GRAY;
    private int timelineHighlightColor = Color.WHITE;
    private int thumbColor = Color.WHITE;
    private int thumbHighlightColor = Color.WHITE;
    /**
     * True from a touch down until up or cancel; it enlarges and recolours the thumb.
     */
    private boolean dragging;

    public KlSeekBar(Context context) {
        super(context);
    }

    public KlSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekbarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setMaxValue(int max) {
        this.max = Math.max(max, 1);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        // Clamped to 0..max; the listener receives the clamped value and is called even when the
        // value did not change.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, fromUser);
        }
    }

    /** The clip's start and end, in milliseconds. */
    public void setOblavexRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
        invalidate();
    }

    public void setBarColor(int color) {
        barColor = color;
        invalidate();
    }

    public void setOblavexTimelineColor(int color) {
        timelineColor = color;
        invalidate();
    }

    public void setOblavexTimelineHighliteColor(int color) {
        timelineHighlightColor = color;
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbColor = color;
        invalidate();
    }

    public void setThumbHighlightColor(int color) {
        thumbHighlightColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A bar's height, where the layout leaves the height to the view.
        int barHeight = Math.round(24 * getResources().getDisplayMetrics().density);
        // Width follows the layout's spec; height is 24dp unless the spec is exact, or at most a
        // smaller size, e.g. 72 px on a density-3 screen.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(barHeight, heightMeasureSpec));
    }

    /**
     * Full thumb radius, a third of the height, used while dragging; at rest the thumb is drawn at
     * three quarters of it.
     */
    private float thumbRadius() {
        return getHeight() / 3f;
    }

    private float xOf(int value) {
        float radius = thumbRadius();
        // Leaves one thumb radius of margin at each end so the thumb is never cut off: width 300,
        // height 30 (radius 10) and max 100 put value 50 at 10 + 280 * 0.5 = 150.
        return radius + (getWidth() - 2 * radius) * value / (float) max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // The line is an eighth of the height thick, but at least 2 px.
        float lineHeight = Math.max(2f, getHeight() / 8f);
        paint.setColor(barColor);
        canvas.drawRect(xOf(0), centerY - lineHeight / 2, xOf(max), centerY + lineHeight / 2, paint);
        paint.setColor(timelineColor);
        canvas.drawRect(xOf(rangeStart), centerY - lineHeight / 2, xOf(rangeEnd), centerY + lineHeight / 2, paint);
        // The highlight runs from rangeStart to progress and stops at rangeEnd, so progress past
        // the range fills the whole segment and progress before it fills none.
        if (progress > rangeStart) {
            paint.setColor(timelineHighlightColor);
            canvas.drawRect(xOf(rangeStart), centerY - lineHeight / 2, xOf(Math.min(progress, rangeEnd)),
                    centerY + lineHeight / 2, paint);
        }
        paint.setColor(dragging ? thumbHighlightColor : thumbColor);
        canvas.drawCircle(xOf(progress), centerY, dragging ? thumbRadius() : thumbRadius() * 0.75f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float radius = thumbRadius();
        // Inverse of xOf: with the numbers above, x = 150 gives (150 - 10) / 280 * 100 = 50;
        // positions off either end are clamped by setProgress.
        int value = Math.round((event.getX() - radius) / (getWidth() - 2 * radius) * max);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Stops scrolling parents from taking over the gesture while the thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgress(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before the last setProgress, so the redraw shows the thumb at rest size
                // at the lift position.
                dragging = false;
                setProgress(value, true);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
