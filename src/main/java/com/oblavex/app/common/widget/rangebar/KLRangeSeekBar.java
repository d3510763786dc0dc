/*
 * Draws the two thumbs of a range seek bar larger while one is pressed and animates them between
 * normal and selected size. touchDown and touchUp, after the base class handles the touch, set the
 * isPressedLeftThumb and isPressedRightThumb flags that the four draw overrides read to pick the
 * enlarged or normal shape. The size changes run through ValueAnimators that write interpolated
 * bounds into thumbPressedRect and call invalidate() on each frame. tuneTo separately animates the
 * value of whichever thumb the last touch selected.
 */
package com.oblavex.app.common.widget.rangebar;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

public class KLRangeSeekBar extends CrystalRangeSeekbar {

    /**
     * Holds the interpolated bounds and size written by the startAnimationUp and
     * startAnimationDown listeners on every frame.
     */
    private KLRangeSeekBar.ThumbRect thumbPressedRect;
    /**
     * When true, drawLeftThumbWithColor and drawLeftThumbWithImage draw the min thumb at the
     * selected size; the right flag does the same for the max thumb.
     */
    private boolean isPressedLeftThumb;
    private boolean isPressedRightThumb;
    /**
     * Thumb chosen by the latest touchDown; it stays null until the first touch, so
     * resetPreviousSelection does nothing on that touch.
     */
    private Thumb mPrevSelectedThumb;
    private boolean animate;
    private OnThumbSelectListener mOnThumbSelectListener;
    /**
     * Duration in milliseconds of the shrink animation; the grow animation uses 100 ms less.
     */
    private static final int SMOOTH_INTERVAL = 300;

    public interface OnThumbSelectListener {
        void onThumbSelected(Thumb which);
    }

    public KLRangeSeekBar(Context context) {
        super(context);
    }

    public KLRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KLRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * If the user selects the other thumb, do the inverse animation of the previous selected
     * thumb
     *
     * @param previousSelectedThumb
     */
    private void resetPreviousSelection(Thumb previousSelectedThumb) {
        // Both flags are raised first, and then only the previously selected thumb's flag is
        // cleared before it shrinks, so the other thumb is left marked as pressed.
        if (previousSelectedThumb != null) {
            animate = false;
            isPressedLeftThumb = true;
            isPressedRightThumb = true;
            if (previousSelectedThumb.equals(Thumb.MIN)) {
                isPressedLeftThumb = false;
                startAnimationDown(Thumb.MIN);
            } else {
                isPressedRightThumb = false;
                startAnimationDown(Thumb.MAX);
            }
        }

    }

    /**
     * Scales the given bitmap to the given width and height.
     *
     * @param newWidth
     * @param newHeight
     * @param bitmapImage
     */
    private Bitmap resizeImage(int newWidth, int newHeight, Bitmap bitmapImage) {

        int width = bitmapImage.getWidth();
        int height = bitmapImage.getHeight();

        // Scale factors are the target size over the source size, so a 30 by 30 bitmap resized to
        // 40 by 40 scales by about 1.33 on each axis.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

// CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

// RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // The true argument asks for filtered scaling so the enlarged bitmap is smoothed rather
        // than pixelated.
        return Bitmap.createBitmap(bitmapImage, 0, 0, width, height, matrix, true);
    }

    /**
     * Applies an overshoot interpolation to animate the size of the thumb back to its
     * original state
     *
     * @param which
     */
    private void startAnimationDown(Thumb which) {
        RectF thumbRect;
        final RectF newThumbRect = new RectF();
        // Both branches only choose which base rect gives the starting bounds; the rest of the
        // method is shared.
        if (Thumb.MIN.equals(which)) { //We're resizing the min thumb
            thumbRect = getLeftThumbRect();
        } else { //We're resizing the max thumb

            thumbRect = getRightThumbRect();
        }
        //Whichever is the thumb we're dealing with, we calculate the target position
        //based on the difference between the selected and the normal thumb width
        newThumbRect.left = thumbRect.left + (getSelectedThumbWidth() / 2.0f - getThumbWidth() / 2.0f);
        newThumbRect.right = newThumbRect.left + getThumbWidth();
        // The target top is pinned to 0 and the bottom to the selected height, rather than taken
        // from the thumb's current rect.
        newThumbRect.top = 0.0f;
        newThumbRect.bottom = getSelectedThumbHeight();


        //We're using a value animator that will allow us to change the values of the current
        //thumb
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("left", thumbRect.left, newThumbRect.left),
                PropertyValuesHolder.ofFloat("right", thumbRect.right, newThumbRect.right),
                PropertyValuesHolder.ofFloat("top", thumbRect.top, newThumbRect.top),
                PropertyValuesHolder.ofFloat("bottom", thumbRect.bottom, newThumbRect.bottom),
                PropertyValuesHolder.ofFloat("width", getSelectedThumbWidth(), getThumbWidth()),
                PropertyValuesHolder.ofFloat("height", getSelectedThumbHeight(), getThumbHeight())
        );
        animator.setDuration(SMOOTH_INTERVAL);
        // A tension of 3 lets the shrink pass slightly beyond the normal size and settle back.
        animator.setInterpolator(new OvershootInterpolator(3f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated values are boxed Floats, so the cast relies on every holder being
                // built with ofFloat.
                thumbPressedRect.left = (float) valueAnimator.getAnimatedValue("left");
                thumbPressedRect.right = (float) valueAnimator.getAnimatedValue("right");
                thumbPressedRect.top = (float) valueAnimator.getAnimatedValue("top");
                thumbPressedRect.bottom = (float) valueAnimator.getAnimatedValue("bottom");
                thumbPressedRect.width = (float) valueAnimator.getAnimatedValue("width");
                thumbPressedRect.height = (float) valueAnimator.getAnimatedValue("height");
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * ValueAnimator to animate the selected thumb width and height up to the selected
     * thumb size.
     *
     * @param which
     */
    private void startAnimationUp(Thumb which) {
        RectF thumbRect;
        final ThumbRect newThumbRect = new ThumbRect();
        if (Thumb.MIN.equals(which)) { //We're resizing the min thumb
            thumbRect = getLeftThumbRect();
        } else { //We're resizing the max thumb

            thumbRect = getRightThumbRect();
        }
        //Whichever is the thumb we're dealing with, we calculate the target position
        //based on the difference between the selected and the normal thumb width
        newThumbRect.left = thumbRect.left - (getSelectedThumbWidth() / 2.0f - getThumbWidth() / 2.0f);
        newThumbRect.right = newThumbRect.left + getSelectedThumbWidth();
        // Unlike startAnimationDown, the top keeps the current rect's value while the bottom goes
        // to the selected height.
        newThumbRect.top = thumbRect.top;
        newThumbRect.bottom = getSelectedThumbHeight();


        //We're using a value animator that will allow us to change the values of the current
        //thumb
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("left", thumbRect.left, newThumbRect.left),
                PropertyValuesHolder.ofFloat("right", thumbRect.right, newThumbRect.right),
                PropertyValuesHolder.ofFloat("top", thumbRect.top, newThumbRect.top),
                PropertyValuesHolder.ofFloat("bottom", thumbRect.bottom, newThumbRect.bottom),
                PropertyValuesHolder.ofFloat("width", getThumbWidth(), getSelectedThumbWidth()),
                PropertyValuesHolder.ofFloat("height", getThumbHeight(), getSelectedThumbHeight())
        );
        // The grow runs for 200 ms with a stronger overshoot of 5, so it feels quicker and
        // bouncier than the 300 ms shrink.
        animator.setDuration(SMOOTH_INTERVAL - 100);
        animator.setInterpolator(new OvershootInterpolator(5f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                thumbPressedRect.left = (float) valueAnimator.getAnimatedValue("left");
                thumbPressedRect.right = (float) valueAnimator.getAnimatedValue("right");
                thumbPressedRect.top = (float) valueAnimator.getAnimatedValue("top");
                thumbPressedRect.bottom = (float) valueAnimator.getAnimatedValue("bottom");
                thumbPressedRect.width = (float) valueAnimator.getAnimatedValue("width");
                thumbPressedRect.height = (float) valueAnimator.getAnimatedValue("height");
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void drawLeftThumbWithColor(Canvas canvas, Paint res, RectF mRect) {
        if (isPressedLeftThumb) {
            // Widens the given rect by half the size difference on each side; with widths of 30
            // and 40 the oval spans 5 pixels further left and right. The caller's rect is modified
            // in place.
            mRect.left -= getSelectedThumbWidth() / 2.0f - getThumbWidth() / 2.0f;
            mRect.right = mRect.left + getSelectedThumbWidth();
            // Top and bottom are taken from the base left thumb rect and pushed out by half the
            // height difference, so the oval grows evenly about the thumb's centre.
            mRect.top = getLeftThumbRect().top - (getSelectedThumbHeight() / 2.0f - getThumbHeight() / 2.0f);
            mRect.bottom = getLeftThumbRect().bottom + (getSelectedThumbHeight() / 2.0f - getThumbHeight() / 2.0f);
            canvas.drawOval(mRect, res);
        } else {
            canvas.drawOval(mRect, res);
        }
    }

    @Override
    protected void drawLeftThumbWithImage(Canvas canvas, Paint res, RectF mRect, Bitmap thumbImage) {
        if (isPressedLeftThumb) {
            // The bitmap is scaled again on every draw while pressed, and the int casts drop any
            // fractional part of the selected size.
            Bitmap finalBitmap = resizeImage((int) getSelectedThumbWidth(), (int) getSelectedThumbHeight(), thumbImage);
            mRect.top = getLeftThumbRect().top;
            // drawBitmap places the image by its top-left corner only, so shifting the left edge
            // by half the width difference centres the larger bitmap horizontally over the thumb.
            mRect.left -= getSelectedThumbWidth() / 2.0f - getThumbWidth() / 2.0f;
            canvas.drawBitmap(finalBitmap, mRect.left, mRect.top, res);

        } else {
            canvas.drawBitmap(thumbImage, mRect.left, mRect.top, res);
        }
    }

    @Override
    protected void drawRightThumbWithColor(Canvas canvas, Paint res, RectF mRect) {
        if (isPressedRightThumb) {
            mRect.left -= getSelectedThumbWidth() / 2.0f - getThumbWidth() / 2.0f;
            mRect.right = mRect.left + getSelectedThumbWidth();
            mRect.top = getRightThumbRect().top - (getSelectedThumbHeight() / 2.0f - getThumbHeight() / 2.0f);
            mRect.bottom = getRightThumbRect().bottom + (getSelectedThumbHeight() / 2.0f - getThumbHeight() / 2.0f);
            canvas.drawOval(mRect, res);
        } else {
            canvas.drawOval(mRect, res);
        }
    }

    @Override
    protected void drawRightThumbWithImage(Canvas canvas, Paint res, RectF mRect, Bitmap thumbImage) {
        if (isPressedRightThumb) {
            Bitmap finalBitmap = resizeImage((int) getSelectedThumbWidth(), (int) getSelectedThumbHeight(), thumbImage);
            mRect.top = getRightThumbRect().top;
            mRect.left -= getSelectedThumbWidth() / 2.0f - getThumbWidth() / 2.0f;
            // drawBitmap ignores the bottom edge, so this assignment does not change what is drawn
            // here.
            mRect.bottom = getSelectedThumbHeight();
            canvas.drawBitmap(finalBitmap, mRect.left, mRect.top, res);
        } else {
            canvas.drawBitmap(thumbImage, mRect.left, mRect.top, res);
        }
    }

    @Override
    protected void init() {
        // Creates the animation holder and clears the remembered selection, then runs the base
        // initialization.
        thumbPressedRect = new KLRangeSeekBar.ThumbRect();
        mPrevSelectedThumb = null;
        super.init();
    }

    public void setOnThumbSelectListener(OnThumbSelectListener listener) {
        mOnThumbSelectListener = listener;
    }

    @Override
    protected void touchDown(float x, float y) {
        // The base class handles the touch first, so getPressedThumb reflects this touch when it
        // is read below.
        super.touchDown(x, y);
        Thumb which = getPressedThumb();
        // When the touch lands on a different thumb from last time, that thumb is shrunk back
        // first; touching the same thumb again skips the reset.
        if (!which.equals(mPrevSelectedThumb)) {
            resetPreviousSelection(mPrevSelectedThumb);
        }

        animate = true;
        // Only a MIN or MAX match records the selection, raises the flag and starts the grow
        // animation; any other result leaves the selection unchanged.
        if (Thumb.MIN.equals(getPressedThumb())) {
            setCurrentSelectedThumb(Thumb.MIN);
            isPressedLeftThumb = true;
            mPrevSelectedThumb = Thumb.MIN;
            startAnimationUp(Thumb.MIN);
        } else if (Thumb.MAX.equals(getPressedThumb())) {
            setCurrentSelectedThumb(Thumb.MAX);
            isPressedRightThumb = true;
            mPrevSelectedThumb = Thumb.MAX;
            startAnimationUp(Thumb.MAX);
        }
        // The listener is told about this touch's thumb even when it matched neither branch above.
        if (mOnThumbSelectListener != null) {
            mOnThumbSelectListener.onThumbSelected(which);
        }
    }

    @Override
    protected void touchUp(float x, float y) {
        super.touchUp(x, y);
        animate = true;

        // Any pressed thumb other than MIN falls to the else branch and shrinks the right thumb.
        if (Thumb.MIN.equals(getPressedThumb())) {
            isPressedLeftThumb = false;
            startAnimationDown(Thumb.MIN);
        } else {
            isPressedRightThumb = false;
            startAnimationDown(Thumb.MAX);
        }
    }

    /**
     * Inner class used to control the thumbs rect size and position.
     * We need to have a class to store the thumb size, because we'll resize the thumb
     * along the animation.
     */
    private class ThumbRect {
        public float left;
        public float right;
        public float top;
        public float bottom;
        public float width;
        public float height;
    }

    public void tuneTo(int offset) {
        // Acts only when a thumb has been selected; with none selected the call does nothing.
        Thumb currentThumb = getCurrentSelectedThumb();
        if (currentThumb != null) {
            if (currentThumb.equals(Thumb.MIN)) {
                final int currentValue = getSelectedMinValue().intValue();
                // Steps through every integer from the current value to the current value plus
                // offset over 300 ms at a constant rate, so a min of 10 with an offset of 5 passes
                // through 11, 12, 13, 14 and ends at 15. No limit is applied here, and intValue
                // drops any fraction of the current value.
                final ValueAnimator animator = ValueAnimator.ofInt(currentValue, currentValue + offset);
                animator.setDuration(300);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int newVal = (int) animation.getAnimatedValue();
                        // Each frame pushes the new value through setMinProgress, so the thumb
                        // moves step by step rather than jumping straight to the end value.
                        setMinProgress(newVal);
                    }
                });
                animator.start();
            } else {
                final int currentValue = getSelectedMaxValue().intValue();
                final ValueAnimator animator = ValueAnimator.ofInt(currentValue, currentValue + offset);
                animator.setDuration(300);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int newVal = (int) animation.getAnimatedValue();
                        setMaxProgress(newVal);
                    }
                });
                animator.start();
            }
        }
    }
}
