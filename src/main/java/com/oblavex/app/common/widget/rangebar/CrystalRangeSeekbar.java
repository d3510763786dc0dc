/*
 * Maps values to pixels across the bar and keeps half a selected thumb's width free at each end;
 * selectedMin stays at or below selectedMax. A touch goes through onTouchEvent into touchDown,
 * which records the pressed thumb. It then goes into drag, which turns x back into a value and
 * clamps it against the other thumb, and into changed, which redraws and notifies the listeners.
 * Lifting the finger reports the final pair through touchUp. The thumb rectangles are rebuilt on
 * each draw, so the getters return the last frame's bounds.
 */
package com.oblavex.app.common.widget.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.oblavex.app.R;

/**
 * A bar with two thumbs that select a range of values (min to max). A touch takes the nearer
 * thumb and drags it, never past the other one. Subclasses draw the thumbs through the draw hooks
 * and hear touches through touchDown/touchUp; the thumb that fine-tuning acts on is the current
 * selected thumb. Attributes: R.styleable.CrystalRangeSeekbar.
 */
public class CrystalRangeSeekbar extends View {

    /**
     * MIN is the left thumb and selectedMin; MAX is the right thumb and selectedMax.
     */
    protected enum Thumb {MIN, MAX}

    public interface OnThumbPositionChangeListener {
        /** @param x the left thumb's centre, in pixels from this view's left */
        void onLeftThumbXChange(float x);

        /**
         * Called from changed with the right thumb's centre x, only while
         * enableRightThumbPosChange is true.
         */
        void onRightThumbXChange(float x);
    }

    /** While false, moving that thumb reports no position. */
    public boolean enableLeftThumbPosChange;
    /**
     * Same as enableLeftThumbPosChange, for the right thumb; both start false, so no positions are
     * reported until they are set.
     */
    public boolean enableRightThumbPosChange;

    /**
     * Shared by every drawing step; its colour is set again before the bar, the highlight and each
     * thumb.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    /**
     * Bounds of the left thumb as last drawn, centred on xOf(selectedMin) and handed out by
     * getLeftThumbRect.
     */
    private final RectF leftThumbRect = new RectF();
    private final RectF rightThumbRect = new RectF();

    /**
     * Range ends and selected values are all in value units; these defaults hold only until the
     * constructor reads the attributes and init copies the ends into the selection.
     */
    private float minValue;
    private float maxValue = 100;
    private float selectedMin;
    private float selectedMax = 100;
    private int barColor;
    private int barHighlightColor;
    private int leftThumbColor;
    private int rightThumbColor;
    /**
     * Thumb size when no image is set; the selected diameter defaults to 1.5 times this, so 20 dp
     * gives 30 dp.
     */
    private float thumbDiameter;
    private float selectedThumbDiameter;
    private float barHeight;
    /**
     * Only a BitmapDrawable attribute yields an image; any other drawable leaves this null, and
     * the thumb is then drawn as a coloured oval.
     */
    private Bitmap leftThumbImage;
    private Bitmap rightThumbImage;

    /**
     * The thumb the current touch drags; set in touchDown and not cleared on release.
     */
    private Thumb pressedThumb;
    /**
     * Only stored here and returned; touch handling never changes it.
     */
    private Thumb currentSelectedThumb;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;
    private OnThumbPositionChangeListener positionListener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Turns the dp defaults into pixels; at density 2 the default thumb is 40 px and the bar 8
        // px high.
        float density = getResources().getDisplayMetrics().density;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CrystalRangeSeekbar);
        try {
            minValue = array.getFloat(R.styleable.CrystalRangeSeekbar_min_value, 0);
            maxValue = array.getFloat(R.styleable.CrystalRangeSeekbar_max_value, 100);
            barColor = array.getColor(R.styleable.CrystalRangeSeekbar_bar_color, Color.GRAY);
            barHighlightColor = array.getColor(R.styleable.CrystalRangeSeekbar_bar_highlight_color, Color.BLACK);
            leftThumbColor = array.getColor(R.styleable.CrystalRangeSeekbar_left_thumb_color, Color.BLACK);
            rightThumbColor = array.getColor(R.styleable.CrystalRangeSeekbar_right_thumb_color, Color.BLACK);
            thumbDiameter = array.getDimension(R.styleable.CrystalRangeSeekbar_thumb_diameter, 20 * density);
            selectedThumbDiameter = array.getDimension(R.styleable.CrystalRangeSeekbar_thumb_diameter_selected,
                    thumbDiameter * 1.5f);
            barHeight = array.getDimension(R.styleable.CrystalRangeSeekbar_bar_height, 4 * density);
            leftThumbImage = bitmap(array.getDrawable(R.styleable.CrystalRangeSeekbar_left_thumb_image));
            rightThumbImage = bitmap(array.getDrawable(R.styleable.CrystalRangeSeekbar_right_thumb_image));
        } finally {
            // Recycled in finally, so the TypedArray is released even when reading an attribute
            // throws.
            array.recycle();
        }
        // Runs after the attributes are read, so the selection starts at the configured range ends
        // rather than at the field defaults.
        init();
    }

    private static Bitmap bitmap(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Puts both thumbs at the ends of the range. */
    protected void init() {
        selectedMin = minValue;
        selectedMax = maxValue;
        pressedThumb = null;
    }

    public float getThumbWidth() {
        // Both thumbs are sized from the left image when one is set, otherwise from thumbDiameter.
        return leftThumbImage != null ? leftThumbImage.getWidth() : thumbDiameter;
    }

    public float getThumbHeight() {
        return leftThumbImage != null ? leftThumbImage.getHeight() : thumbDiameter;
    }

    /** The size of a pressed thumb, which is drawn enlarged. */
    public float getSelectedThumbWidth() {
        return selectedThumbDiameter;
    }

    public float getSelectedThumbHeight() {
        return selectedThumbDiameter;
    }

    /** Space kept at each end of the bar, so that a thumb at the end fits in the view. */
    public float getBarPadding() {
        // For example, a 30 px selected diameter leaves 15 px at each end, so xOf(minValue) is 15
        // and xOf(maxValue) is the width minus 15.
        return getSelectedThumbWidth() / 2f;
    }

    public RectF getLeftThumbRect() {
        return leftThumbRect;
    }

    public RectF getRightThumbRect() {
        return rightThumbRect;
    }

    /**
     * The float field is boxed, so callers receive a Float.
     */
    public Number getSelectedMinValue() {
        return selectedMin;
    }

    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    public void setMinValue(float value) {
        minValue = value;
        // Raises the left value if it now lies below the new minimum; the right value is left as
        // it is.
        selectedMin = Math.max(selectedMin, value);
        invalidate();
    }

    public void setMaxValue(float value) {
        maxValue = value;
        // Puts the right thumb on the new maximum and pulls the left value down if it now lies
        // above it.
        selectedMax = value;
        selectedMin = Math.min(selectedMin, value);
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    public void setOnThumbPositionChangeListener(OnThumbPositionChangeListener listener) {
        positionListener = listener;
    }

    protected Thumb getPressedThumb() {
        return pressedThumb;
    }

    public Thumb getCurrentSelectedThumb() {
        return currentSelectedThumb;
    }

    public void setCurrentSelectedThumb(Thumb thumb) {
        currentSelectedThumb = thumb;
    }

    /** Moves the left thumb to the value, never past the right one, and reports the change. */
    public void setMinProgress(int value) {
        // Clamps into [minValue, selectedMax]. With range 0..100 and the right thumb at 60,
        // setMinProgress(80) gives 60 and setMinProgress(-5) gives 0.
        selectedMin = Math.max(minValue, Math.min(value, selectedMax));
        changed();
    }

    /** Moves the right thumb to the value, never before the left one, and reports the change. */
    public void setMaxProgress(int value) {
        // Clamps into [selectedMin, maxValue]; with the left thumb at 20, setMaxProgress(10) gives
        // 20.
        selectedMax = Math.min(maxValue, Math.max(value, selectedMin));
        changed();
    }

    private float xOf(float value) {
        float span = maxValue - minValue;
        // A zero or negative span puts every value at the left end instead of dividing by it. With
        // width 300, padding 15 and range 0..100, value 50 gives 15 + 0.5 × 270 = 150.
        float fraction = span <= 0 ? 0 : (value - minValue) / span;
        return getBarPadding() + fraction * (getWidth() - 2 * getBarPadding());
    }

    private float valueOf(float x) {
        float width = getWidth() - 2 * getBarPadding();
        // The inverse of xOf, with the fraction clamped to 0..1 so touches beyond the bar map to
        // the range ends. With the same numbers, x = 150 gives 50 and x = 0 gives 0.
        float fraction = width <= 0 ? 0 : (x - getBarPadding()) / width;
        return minValue + Math.max(0, Math.min(1, fraction)) * (maxValue - minValue);
    }

    private void changed() {
        // Redraws first. It then reports both values to the change listener and the thumb centres
        // to the position listener, each only when that listener is set.
        invalidate();
        if (changeListener != null) {
            changeListener.valueChanged(selectedMin, selectedMax);
        }
        if (positionListener != null) {
            if (enableLeftThumbPosChange) {
                positionListener.onLeftThumbXChange(xOf(selectedMin));
            }
            if (enableRightThumbPosChange) {
                positionListener.onRightThumbXChange(xOf(selectedMax));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for an enlarged thumb or the bar, whichever is taller, plus vertical
        // padding. A 60 px selected thumb over an 8 px bar with 4 px padding on each side asks for
        // 68 px, before resolveSize applies the parent's limit.
        int height = (int) Math.ceil(Math.max(getSelectedThumbHeight(), barHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // Everything is centred vertically; the bar runs from the padding to the width minus the
        // padding, and the highlight covers the stretch between the two thumb centres.
        bar.set(getBarPadding(), centerY - barHeight / 2, getWidth() - getBarPadding(), centerY + barHeight / 2);
        paint.setColor(barColor);
        canvas.drawRect(bar, paint);
        paint.setColor(barHighlightColor);
        canvas.drawRect(xOf(selectedMin), bar.top, xOf(selectedMax), bar.bottom, paint);

        float halfWidth = getThumbWidth() / 2;
        float halfHeight = getThumbHeight() / 2;
        leftThumbRect.set(xOf(selectedMin) - halfWidth, centerY - halfHeight, xOf(selectedMin) + halfWidth, centerY + halfHeight);
        rightThumbRect.set(xOf(selectedMax) - halfWidth, centerY - halfHeight, xOf(selectedMax) + halfWidth, centerY + halfHeight);
        // The hooks get copies, so a subclass that changes its rectangle does not alter the rects
        // the getters hand out.
        RectF left = new RectF(leftThumbRect);
        RectF right = new RectF(rightThumbRect);
        // The colour is set before either hook, so an image thumb is also drawn with this paint.
        paint.setColor(leftThumbColor);
        if (leftThumbImage != null) {
            drawLeftThumbWithImage(canvas, paint, left, leftThumbImage);
        } else {
            drawLeftThumbWithColor(canvas, paint, left);
        }
        paint.setColor(rightThumbColor);
        if (rightThumbImage != null) {
            drawRightThumbWithImage(canvas, paint, right, rightThumbImage);
        } else {
            drawRightThumbWithColor(canvas, paint, right);
        }
    }

    protected void drawLeftThumbWithColor(Canvas canvas, Paint paint, RectF rect) {
        // Fills rect with an oval in the current paint colour.
        canvas.drawOval(rect, paint);
    }

    protected void drawLeftThumbWithImage(Canvas canvas, Paint paint, RectF rect, Bitmap image) {
        // Draws the bitmap unscaled, with its top-left corner at the rect's corner.
        canvas.drawBitmap(image, rect.left, rect.top, paint);
    }

    protected void drawRightThumbWithColor(Canvas canvas, Paint paint, RectF rect) {
        canvas.drawOval(rect, paint);
    }

    protected void drawRightThumbWithImage(Canvas canvas, Paint paint, RectF rect, Bitmap image) {
        canvas.drawBitmap(image, rect.left, rect.top, paint);
    }

    /** Takes the thumb nearer to x; at equal distance, the one on the side of x. */
    protected void touchDown(float x, float y) {
        float toMin = Math.abs(x - xOf(selectedMin));
        float toMax = Math.abs(x - xOf(selectedMax));
        // With thumbs at 100 and 200 px, a touch at 150 is equally near both and is not left of
        // the min thumb, so MAX is taken. When both thumbs share a spot, a touch left of it takes
        // MIN and any other touch takes MAX, so the thumbs can be pulled apart either way.
        pressedThumb = toMin < toMax || (toMin == toMax && x < xOf(selectedMin)) ? Thumb.MIN : Thumb.MAX;
    }

    protected void touchUp(float x, float y) {
        if (finalValueListener != null) {
            // Reports the pair reached after the last drag, once per lift or cancel.
            finalValueListener.finalValue(selectedMin, selectedMax);
        }
    }

    private void drag(float x) {
        if (pressedThumb == Thumb.MIN) {
            // Clamping against the other thumb lets the thumbs meet but never cross; with no
            // pressed thumb, only changed runs.
            selectedMin = Math.min(valueOf(x), selectedMax);
        } else if (pressedThumb == Thumb.MAX) {
            selectedMax = Math.max(valueOf(x), selectedMin);
        }
        changed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar takes no touches, so they go to the parent.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event.getX(), event.getY());
                setPressed(true);
                // Stops a scrolling parent from taking over the drag once it has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The chosen thumb jumps to the touch at once on down, before any move.
                drag(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                drag(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift position counts before the final value is reported.
                drag(event.getX());
                setPressed(false);
                touchUp(event.getX(), event.getY());
                invalidate();
                return true;
            default:
                // Other actions, such as extra pointers, go to the plain View handling.
                return super.onTouchEvent(event);
        }
    }
}
