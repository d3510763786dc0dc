/*
 * Draws and drives a horizontal single-thumb seek bar: a rounded track, a highlighted band between
 * two bounds, a progress fill coloured by whether it lies before, inside or past that band, and an
 * oval thumb. The thumb position is kept as a percent of the usable track, 0 to 100, in
 * mNormalizedMinValue. Touch input converts screen x to that percent, and getProgress converts it
 * back to a whole value between mMinValue and mMaxValue, snapped to mSteps. Pressing enlarges the
 * thumb, which also widens the padding used by every screen conversion, and releasing schedules an
 * animation that shrinks it back. Callers set the maximum, the band bounds and the progress
 * through the public setters, and receive drag events through OnSeekBarChangeListener.
 */
package com.oblavex.app.common.widget.rangebar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.oblavex.app.R;

public class EditOblavexProgressSeekBar extends View {
    /**
     * Sentinel for mActivePointerId before any press; ACTION_DOWN replaces it with a real pointer
     * id.
     */
    private static final int INVALID_POINTER_ID = 255;
    private static final int DEFAULT_MIN_VALUE = 0;
    private static final int DEFAULT_MAX_VALUE = 100;
    /**
     * Snapping step in value units; getSelectedMinValue rounds the thumb to multiples of it.
     */
    private static final float DEFAULT_STEPS = 1f;
    /**
     * Marks snapping as off; once mSteps holds this, the positive-step check in
     * getSelectedMinValue fails on every later call.
     */
    private static final float NO_STEP = -1;

    private Paint mPaint;
    private RectF mRectBar, mRectThumb;
    private float mCornerRadius, mMinValue, mMaxValue, mSteps, mMinStartValue, mInputedBarHeight, mSelectedThumbWidth, mSelectedThumbHeight,
            mThumbWidth, mThumbHeight;
    private boolean mIsDragging, mSeekBarTouchEnabled;
    /**
     * mCurrentLeftPosition and mCurrentRightPosition bound the highlighted band in value units,
     * the same units as getProgress, not pixels.
     */
    private int mBarColor, mThumbColor, mThumbColorNormal, mThumbColorPressed, mThumbShadowColor, mThumbOtlineColor, mCurrentLeftPosition, mCurrentRightPosition;
    /**
     * Non-null only while a press holds the thumb; the Thumb enum has the single constant MIN.
     */
    private Thumb mPressedThumb = null;
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * True from a press until the shrink animation ends; it selects the enlarged size in
     * setupThumb and the wider padding in getBarPadding.
     */
    private boolean isThumbIncreased;
    private float mAbsoluteMinValue, mAbsoluteMaxValue;
    /**
     * No line reassigns mNormalizedMaxValue, so it stays 100 and only caps the clamp in
     * setNormalizedMinValue.
     */
    private double mNormalizedMinValue = 0d;
    private double mNormalizedMaxValue = 100d;
    /**
     * getPosition returns 0, so normalizedToValue adds mMinValue and getSelectedMinValue passes
     * the snapped percent through unchanged.
     */
    private int mPosition;
    private OnSeekBarChangeListener mOnSeekbarChangeListener;
    /**
     * Index of the active pointer found at ACTION_DOWN; later cases reuse it for the touch hooks,
     * while trackTouchEvent looks the index up again.
     */
    private int mPointerIndex;


    public EditOblavexProgressSeekBar(Context context) {
        this(context, null);
    }

    public EditOblavexProgressSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditOblavexProgressSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Skip initialization in the IDE layout preview.
        if (isInEditMode()) {
            return;
        }

        init();
    }

    /**
     * Reads colours and sizes from resources, then places the thumb at the start value.
     * mAbsoluteMinValue and mAbsoluteMaxValue must be set before setMinStartValue, which divides
     * by their difference; with the defaults the start value 0 maps to percent 0.
     */
    private void init() {
        this.mCornerRadius = getCornerRadius();
        this.mMinValue = DEFAULT_MIN_VALUE;
        this.mMaxValue = DEFAULT_MAX_VALUE;
        this.mSteps = DEFAULT_STEPS;
        this.mMinStartValue = mMinValue;
        this.mInputedBarHeight = getResources().getDimension(R.dimen.tune_progress_seek_bar_default_height);
        this.mBarColor = getBarColor();
        this.mThumbColorNormal = getThumbColor();
        this.mThumbColorPressed = getThumbColorPressed();
        this.mPosition = getPosition();
        this.mSeekBarTouchEnabled = true;
        this.mAbsoluteMinValue = mMinValue;
        this.mAbsoluteMaxValue = mMaxValue;

        this.mThumbColor = mThumbColorNormal;
        this.mThumbShadowColor = ContextCompat.getColor(getContext(), R.color.tune_progress_thumb_shadow_color);
        this.mThumbOtlineColor = ContextCompat.getColor(getContext(), R.color.tune_progress_thumb_outline_color);

        mThumbWidth = getResources().getDimension(R.dimen.tune_progress_thumb_width);
        mThumbHeight = getResources().getDimension(R.dimen.tune_progress_thumb_height);
        mSelectedThumbWidth = getResources().getDimension(R.dimen.tune_progress_selected_thumb_width);
        mSelectedThumbHeight = getResources().getDimension(R.dimen.tune_progress_selected_thumb_height);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mRectBar = new RectF();
        this.mRectThumb = new RectF();
        this.mPressedThumb = null;
        this.isThumbIncreased = false;

        setMinStartValue();
        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        setWillNotDraw(false);
    }

    private int getBarColor() {
        return getResources().getColor(R.color.tune_prog_bar_default_color);
    }

    private int getThumbColor() {
        return getResources().getColor(R.color.tune_progress_thumb_color);
    }

    private int getThumbColorPressed() {
        return getResources().getColor(R.color.tune_progress_thumb_selected_color);
    }

    private float getCornerRadius() {
        return getResources().getDimension(R.dimen.tune_progress_seek_bar_default_radius);
    }

    private int getPosition() {
        return 0;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = getMeasureSpecWith(widthMeasureSpec);
        final int height = getMeasureSpecHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * Asks for the enlarged thumb height so a pressed thumb fits; an AT_MOST or EXACTLY limit wins
     * when smaller. In edit mode mSelectedThumbHeight is still 0, giving height 0.
     */
    private int getMeasureSpecHeight(int heightMeasureSpec) {
        int height = Math.round(mSelectedThumbHeight);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        return height;
    }

    /**
     * Takes the offered width for AT_MOST and EXACTLY alike and falls back to 200 pixels only when
     * the width is unspecified.
     */
    private int getMeasureSpecWith(int widthMeasureSpec) {
        int width = 200;

        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        return width;

    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Needed because init is skipped in edit mode, leaving mPaint and both rects null.
        if (isInEditMode()) {
            return;
        }
        // draw seek bar background line
        setupBar(canvas, mPaint, mRectBar);
        // setupBar must run first: it sets mRectBar's top and bottom, which every setupPlayedArea
        // call reuses. This call paints the band between the two bounds in the range colour.
        setupPlayedArea(canvas, mPaint, mRectBar, mCurrentLeftPosition, mCurrentRightPosition, ContextCompat.getColor(getContext(),
                R.color.tune_prog_range_default_color));
        // first draw color line
        int progressPosition = getProgress();
        // Later fills paint over earlier ones, so the order builds the segments. With bounds 30
        // and 70: progress 20 gives one out-of-range fill 0..20; progress 50 gives 0..30
        // out-of-range, 30..50 in-range and the band still visible to 70; progress 90 gives 0..30
        // out-of-range, 30..70 in-range and 70..90 out-of-range.
        if (progressPosition <= mCurrentLeftPosition) {
            setupPlayedArea(canvas, mPaint, mRectBar, 0, progressPosition, ContextCompat.getColor(getContext(), R.color.tune_prog_bar_notinrange_color));
        } else if (progressPosition <= mCurrentRightPosition) {
            setupPlayedArea(canvas, mPaint, mRectBar, 0, progressPosition, ContextCompat.getColor(getContext(), R.color.tune_prog_bar_notinrange_color));
            setupPlayedArea(canvas, mPaint, mRectBar, mCurrentLeftPosition, progressPosition, ContextCompat.getColor(getContext(), R.color
                    .tune_progress_inrange_color));
        } else if (progressPosition > mCurrentRightPosition) {
            setupPlayedArea(canvas, mPaint, mRectBar, 0, progressPosition, ContextCompat.getColor(getContext(), R.color.tune_prog_bar_notinrange_color));
            setupPlayedArea(canvas, mPaint, mRectBar, mCurrentLeftPosition, progressPosition, ContextCompat.getColor(getContext(), R.color
                    .tune_progress_inrange_color));
            setupPlayedArea(canvas, mPaint, mRectBar, mCurrentRightPosition, progressPosition, ContextCompat.getColor(getContext(), R.color.tune_prog_bar_notinrange_color));
        }

        //draw seek bar thumb
        setupThumb(canvas, mPaint, mRectBar);

    }

    /**
     * Centres a bar mInputedBarHeight tall across the full width, writes those edges into the
     * shared rect and draws a copy.
     */
    private void setupBar(Canvas canvas, Paint paint, RectF rect) {
        final int color = mBarColor;
        rect.left = 0;
        rect.top = (getHeight() * 0.5f) - (mInputedBarHeight / 2f);
        rect.right = getWidth();
        rect.bottom = rect.top + mInputedBarHeight;
        RectF leftBar = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(color);
        drawBar(canvas, paint, leftBar);
    }

    private void drawBar(Canvas canvas, Paint paint, RectF rect) {
        canvas.drawRoundRect(rect, mCornerRadius, mCornerRadius, paint);
    }

    /**
     * Positions are in value units: x is position * width / mMaxValue, so width 400, mMaxValue 200
     * and position 50 give x 100. Only left and right change; top and bottom come from the last
     * setupBar call. The parameters shadow the fields of the same names.
     */
    private void setupPlayedArea(Canvas canvas, Paint paint, RectF rect, int mCurrentLeftPosition, int mCurrentRightPosition, int color) {

        float widthFactor = getWidth() / mMaxValue;
        rect.left = widthFactor * mCurrentLeftPosition;
        rect.right = widthFactor * mCurrentRightPosition;
        RectF leftBar = new RectF(rect.left, rect.top, rect.right, rect.bottom);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawRoundRect(leftBar, mCornerRadius, mCornerRadius, paint);
    }

    /**
     * Returns the snapped whole value, not the raw percent; onDraw also uses it to size the
     * progress fill.
     */
    public int getProgress() {
        return getSelectedMinValue();
    }

    /**
     * thumbWidth is the full width and getBarPadding half that same width in either state, so the
     * thumb is one thumb width wide, capped at the view edge; at percent 100 its right edge lands
     * exactly on the view edge.
     */
    private void setupThumb(Canvas canvas, Paint paint, RectF rect) {
        float thumbWidth = mThumbWidth;
        float thumbHeight = mThumbHeight;
        if (isThumbIncreased) {
            thumbWidth = mSelectedThumbWidth;
            thumbHeight = mSelectedThumbHeight;
        }

        // The pressed colour shows only while the thumb is held, so it reverts on release before
        // the shrink finishes.
        mThumbColor = mPressedThumb != null && Thumb.MIN.equals(mPressedThumb) ? mThumbColorPressed : mThumbColorNormal;
        paint.setColor(mThumbColor);

        // normalizedToScreen yields the thumb's left edge, not its centre.
        mRectThumb.left = normalizedToScreen(mNormalizedMinValue);
        mRectThumb.right = Math.min(mRectThumb.left + thumbWidth / 2 + getBarPadding(), getWidth());
        mRectThumb.top = (getHeight() * 0.5f) - thumbHeight * 0.5f;
        mRectThumb.bottom = mRectThumb.top + thumbHeight;

        drawThumbWithColor(canvas, paint, mRectThumb);

    }

    /**
     * Stacks three ovals: the shadow at full size, the outline inset by 1 pixel and the fill inset
     * by 2, leaving 1-pixel rings of shadow and outline around the fill.
     */
    private void drawThumbWithColor(Canvas canvas, Paint paint, RectF rect) {

        paint.setColor(mThumbShadowColor);
        canvas.drawOval(rect, paint);

        paint.setColor(mThumbOtlineColor);
        // The float overload of drawOval exists from API 21; older versions need a RectF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawOval(rect.left + 1, rect.top + 1, rect.right - 1, rect.bottom - 1, paint);
        } else {
            canvas.drawOval(new RectF(rect.left + 1, rect.top + 1, rect.right - 1, rect.bottom - 1), paint);
        }

        paint.setColor(mThumbColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawOval(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2, paint);
        } else {
            canvas.drawOval(new RectF(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2), paint);
        }
    }


    /**
     * Once enabled, returns true for every action so the rest of the gesture keeps arriving here,
     * except a press that selects no thumb, which defers to View.onTouchEvent.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes nothing, so parents receive the touches.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(event.getPointerCount() - 1);
                mPointerIndex = event.findPointerIndex(mActivePointerId);
                // get touched thumb
                mPressedThumb = evalPressedThumb(event.getX(mPointerIndex));

                // only handle thumb presses
                if (mPressedThumb == null) {
                    return super.onTouchEvent(event);
                }

                // Enlarging first matters: the wider padding takes effect before trackTouchEvent
                // converts the touch x, matching the enlarged thumb that is drawn.
                isThumbIncreased = true;
                touchDown(event.getX(mPointerIndex), event.getY(mPointerIndex));
                setPressed(true);
                invalidate();
                onStartTrackingTouch();
                // Moves the thumb to the touch point at once, so a press anywhere jumps the thumb
                // there.
                trackTouchEvent(event);
                // Stops a scrolling parent from taking over the drag.
                attemptClaimDrag();
                break;

            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != null) {

                    // mIsDragging is still true from ACTION_DOWN during a normal drag, so each
                    // move converts the new x.
                    if (mIsDragging) {
                        touchMove(event.getX(mPointerIndex), event.getY(mPointerIndex));
                        trackTouchEvent(event);
                    }

                    // Calling listener ;
                    if (mOnSeekbarChangeListener != null) {
                        // Fires on every move while the thumb is held, even when the value is
                        // unchanged, always with fromUser true.
                        mOnSeekbarChangeListener.onProgressChanged(this, getSelectedMinValue(), true);
                    }

                }
                break;

            case MotionEvent.ACTION_UP:
                // After a normal drag the final position is tracked once more before tracking
                // ends.
                if (mIsDragging) {
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                    setPressed(false);
                    touchUp(event.getX(mPointerIndex), event.getY(mPointerIndex));
                } else {
                    // Touch up when we never crossed the touch slop threshold
                    // should be interpreted as a tap-seek to that location.
                    onStartTrackingTouch();
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                }

                // Clearing the thumb lets the delayed shrink go ahead; a new press within 300 ms
                // sets it again and the shrink is skipped.
                mPressedThumb = null;
                postDelayedThumbSize();
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Extra pointers are ignored; mActivePointerId keeps the first one.
                break;

            case MotionEvent.ACTION_POINTER_UP:
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel ends tracking without converting this event, so the thumb stays at its
                // last tracked position.
                if (mIsDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                    touchUp(event.getX(mPointerIndex), event.getY(mPointerIndex));
                }
                mPressedThumb = null;
                postDelayedThumbSize();
                invalidate();
                break;
        }
        return true;
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * @param touchX The x-coordinate of a touch event in screen space.
     * @return The Thumb that the touch event corresponds to.
     */
    private Thumb evalPressedThumb(float touchX) {
        // mSeekBarTouchEnabled is set true in init and no line clears it, so every press selects
        // the thumb wherever it lands; the hit test only decides when that flag is false.
        boolean minThumbPressed = isInThumbRange(touchX, mNormalizedMinValue);
        return (mSeekBarTouchEnabled || minThumbPressed) ? Thumb.MIN : null;
    }

    /**
     * Decides if given x-coordinate in screen space needs to be interpreted as
     * "within" the normalized thumb x-coordinate.
     *
     * @param touchX               The x-coordinate in screen space to check.
     * @param normalizedThumbValue The normalized x-coordinate of the thumb to check.
     * @return true if x-coordinate is in thumb range, false otherwise.
     */
    private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
        // Uses the normal thumb width from resources, shadowing the field, so the hit area ignores
        // the enlarged size.
        float mThumbWidth = getResources().getDimension(R.dimen.tune_progress_thumb_width);
        float x = normalizedToScreen(normalizedThumbValue);
        float left = x - (mThumbWidth / 2);
        float right = x + (mThumbWidth / 2);
        // the touch point is shifted by half a thumb unless the thumb sits at the right end
        if (!(x > getWidth() - mThumbWidth)) {
            touchX = touchX - (mThumbWidth / 2);
        }

        return touchX >= left && touchX <= right;
    }

    private void touchDown(float x, float y) {
        // no pins used for tuneprogress
    }

    private void touchMove(float x, float y) {
        // no pins used for tuneprogress
    }

    private void touchUp(float x, float y) {
        // no pins used for tuneprogress
    }

    /**
     * Computes the touch value in screen space of the current actual size, to
     * the corresponding value in the min-max normalized control space.
     *
     * @param screenCoord The x-coordinate in screen space to convert.
     * @return The normalized value.
     */
    private double screenToNormalized(float screenCoord) {
        double width = getWidth();
        if (width <= getBarPadding() * 2) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            // Inverts normalizedToScreen with the thumb centred on the touch: (x - p) / (w - 2p) *
            // 100, clamped to 0..100, p being getBarPadding. Example: w 440, p 20: x 20 gives 0, x
            // 220 gives 50, and normalizedToScreen(50) is 200, so the 40-wide thumb spans 200 to
            // 240, centred on 220.
            double result = screenCoord / (width - getBarPadding() * 2);
            return Math.min(100d, Math.max(0d, result * 100 - getBarPadding() / (width - getBarPadding() * 2) * 100));
        }
    }

    /**
     * Converts a normalized value to a value in the space between
     * minimum and maximum.
     */
    private double normalizedToValue(double normalized) {
        // Maps 0..100 onto the value span: with min 0 and max 200, 25 gives 50. mMinValue is added
        // only when mPosition is 0.
        double v = normalized / 100 * (mMaxValue - mMinValue) ;
        return (mPosition == 0) ? v + mMinValue : v;

    }

    /**
     * Converts the given normalized value to a value between absolute minimum
     * and maximum and then to a screen coordinate.
     *
     * @param normalizedCoord The normalized x-coordinate to convert.
     * @return The converted value in screen space.
     */
    private float normalizedToScreen(double normalizedCoord) {
        // Scales the percent over the width minus twice the padding, so the result runs from 0 to
        // w - 2p.
        return (float) (((float) normalizedCoord / 100 * (getWidth() - getBarPadding() * 2)));
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max
     * value <= 100. The View will get invalidated when calling this method.
     *
     * @param value The new minimum value to set.
     */
    private void setNormalizedMinValue(double value) {
        // Clamps to 0..100 and not past mNormalizedMaxValue; invalidate schedules the redraw.
        mNormalizedMinValue = Math.max(0, Math.min(100, Math.min(value, mNormalizedMaxValue)));
        invalidate();
    }

    /**
     * This is called when the user has started touching this widget.
     */
    private void onStartTrackingTouch() {
        mIsDragging = true;

        if (mOnSeekbarChangeListener != null) {
            mOnSeekbarChangeListener.onStartTrackingTouch(this);
        }
    }

    /**
     * This is called when the user either releases his touch or the touch is
     * canceled.
     */
    private void onStopTrackingTouch() {
        mIsDragging = false;

        if (mOnSeekbarChangeListener != null) {
            mOnSeekbarChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Tracks touch events for the thumb and updates its position.
     */
    private void trackTouchEvent(final MotionEvent event) {
        final int pointerIndex;

        // findPointerIndex returns -1 when the id is absent from this event and getX then throws;
        // the catch leaves the thumb where it was.
        pointerIndex = event.findPointerIndex(mActivePointerId);
        try {
            // even though pointerIndex is found, it can still cause
            // an exception in some cases
            final float x = event.getX(pointerIndex);
            // Only a held thumb follows the touch; the tap-seek on ACTION_UP relies on
            // mPressedThumb still being set from ACTION_DOWN.
            if (Thumb.MIN.equals(mPressedThumb)) {
                setNormalizedMinValue(screenToNormalized(x));
            }
        } catch (Exception e) {
            // nothing to do
        }
    }


    private int getSelectedMinValue() {
        double selectedValue = mNormalizedMinValue;
        // Snaps to the nearest step when mSteps is positive and at most half of mAbsoluteMaxValue;
        // otherwise mSteps becomes NO_STEP for good. Example: max 200 and step 1 give
        // stepNormalized 0.5; 37.3 leaves 0.3, above 0.25, so it rounds up to 37.5, which maps to
        // 75.
        if (Float.compare(mSteps, 0f) > 0 && mSteps <= mAbsoluteMaxValue / 2) {
            float stepNormalized = mSteps / (mAbsoluteMaxValue - mAbsoluteMinValue) * 100f;
            double remainderNormalized = selectedValue % stepNormalized;
            selectedValue = remainderNormalized > stepNormalized / 2f ? selectedValue - remainderNormalized + stepNormalized : selectedValue - remainderNormalized;
        } else {
            if (mSteps != NO_STEP) {
                mSteps = NO_STEP;
            }
        }

        // With mPosition 0 the snapped percent goes straight to normalizedToValue and is rounded
        // to the nearest int.
        return (int) Math.round(normalizedToValue(mPosition != 0 ? Math.abs(selectedValue - mMaxValue) : selectedValue));
    }


    /**
     * Half the current thumb width; it is larger while the thumb is enlarged and follows
     * mSelectedThumbWidth as the shrink animation changes it, so screen conversions shift during
     * that time.
     */
    private float getBarPadding() {
        return isThumbIncreased ? mSelectedThumbWidth * 0.5f : mThumbWidth * 0.5f;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    /**
     * fromUser is true for calls from dragging and false for setProgress, which passes the
     * requested progress unsnapped.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(EditOblavexProgressSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(EditOblavexProgressSeekBar seekBar);

        void onStopTrackingTouch(EditOblavexProgressSeekBar seekBar);
    }

    private enum Thumb {
        MIN
    }


    private void postDelayedThumbSize() {
        // The Handler binds to the calling thread's looper, the UI thread that delivers touch
        // events; the runnable waits 300 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A press that came after the release keeps the thumb large.
                if (mPressedThumb != null) {
                    return;
                }
                // The enlarged size is read from resources, so it can be restored at the end.
                final float selectedThumbheight = getResources().getDimension(R.dimen.tune_progress_selected_thumb_height);
                final float selectedThumbwidth = getResources().getDimension(R.dimen.tune_progress_selected_thumb_width);
                // Animates from the current enlarged height to the normal height over 500 ms; the
                // update listener writes each value into both selected width and height, which
                // getBarPadding and setupThumb read while isThumbIncreased is still true.
                ValueAnimator animator = ValueAnimator.ofFloat(mSelectedThumbHeight, mThumbHeight);
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mSelectedThumbWidth = (float) animation.getAnimatedValue();
                        mSelectedThumbHeight = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // isThumbIncreased drops only if no press arrived during the animation; a
                        // press that did arrive gets the full enlarged size back at once.
                        if (mPressedThumb == null) {
                            isThumbIncreased = false;
                        }
                        mSelectedThumbHeight = selectedThumbheight;
                        mSelectedThumbWidth = selectedThumbwidth;
                        invalidate();
                    }
                });
                animator.start();
            }
        }, 300);
    }

    private void setMinStartValue() {
        // Only values from min to max inclusive move the thumb. Values outside leave it where it
        // is. Example: min 0, max 200, start 50 gives normalized 25.
        if (mMinStartValue >= mMinValue && mMinStartValue <= mMaxValue) {
            // mMinStartValue is overwritten with the percent, so after this it no longer holds a
            // value; setProgress reloads it each time. mMinValue and mAbsoluteMinValue are both 0,
            // set only in init.
            mMinStartValue = Math.min(mMinStartValue, mAbsoluteMaxValue);
            mMinStartValue = mMinStartValue - mAbsoluteMinValue;
            mMinStartValue = mMinStartValue / (mAbsoluteMaxValue - mAbsoluteMinValue);
            mMinStartValue *= 100;
            setNormalizedMinValue(mMinStartValue);
        }

    }


    /**
     * Out-of-range progress leaves the thumb in place, yet the listener still receives it with
     * fromUser false. Example: max 200 and progress 250 leave the thumb and report 250.
     */
    public void setProgress(int progress) {
        this.mMinStartValue = progress;
        setMinStartValue();
        if (mOnSeekbarChangeListener != null) {
            mOnSeekbarChangeListener.onProgressChanged(this, progress, false);
        }
    }

    /**
     * Neither moves the thumb nor redraws: the percent stays, so the reported value scales.
     * Example: at 50 percent, raising the max from 100 to 200 takes getProgress from 50 to 100.
     * Call it before setProgress, which normalizes against this max. A max below 2 turns snapping
     * off for good.
     */
    public EditOblavexProgressSeekBar setMaxValue(float mMaxValue) {
        this.mMaxValue = mMaxValue;
        this.mAbsoluteMaxValue = mMaxValue;
        return this;
    }

    /**
     * Bounds are in value units; the redraw comes from setProgress through setNormalizedMinValue
     * when the progress lies within min and max.
     */
    public void resetMinMaxAndProgress(int minValue, int maxValue, int progress) {
        this.mCurrentLeftPosition = minValue;
        this.mCurrentRightPosition = maxValue;
        setProgress(progress);
    }

    /**
     * Moves only the band bounds, leaving the thumb, and redraws.
     */
    public void setLeftRightValues(int startVal, int mCurrentRightPosition) {
        this.mCurrentLeftPosition = startVal;
        this.mCurrentRightPosition = mCurrentRightPosition;
        invalidate();
    }

    /**
     * Passing null stops callbacks, since each call site checks for null.
     */
    public void setOnSeekbarChangeListener(OnSeekBarChangeListener onSeekbarChangeListener) {
        this.mOnSeekbarChangeListener = onSeekbarChangeListener;
    }
}
