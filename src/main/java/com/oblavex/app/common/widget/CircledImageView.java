/*
 * Clips an image view's drawing to a circle centred in the view, whose diameter is the smaller of
 * its width and height.
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView drawn inside the largest circle that fits it, for profile pictures.
 */
public class CircledImageView extends AppCompatImageView {

    private final Path clip = new Path();

    public CircledImageView(Context context) {
        super(context);
    }

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // Rebuilt on every draw so size changes are picked up; a 200 by 120 view gets a circle
        // centred at (100, 60) with radius 60.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Saved before clipping and restored after, so the clip covers only the image drawing.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
