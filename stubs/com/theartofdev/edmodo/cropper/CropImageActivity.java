/*
 * Stand-in for the unserved image cropper: the crop itself. It reads the picture, cuts the largest centred area of
 * the requested aspect ratio, clears what lies outside the oval for an OVAL shape, writes a PNG to the cache and
 * returns its Uri (RESULT_OK), or the error (result code 204).
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        try {
            Uri source = request.getParcelableExtra(CropImage.EXTRA_SOURCE);
            Bitmap picture;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                picture = BitmapFactory.decodeStream(in);
            }
            if (picture == null) {
                throw new IllegalArgumentException("Not a picture: " + source);
            }
            // Crops at once, with no screen: the real library's activity shows a crop window that
            // the user moves and resizes before saving. This stub always takes the largest centred
            // area of the requested ratio, and for OVAL it clears the corners, which the real
            // activity leaves in its result.
            Bitmap cropped = crop(picture, request.getIntExtra(CropImage.EXTRA_ASPECT_X, 0),
                    request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0),
                    CropImageView.b_2.OVAL.name().equals(request.getStringExtra(CropImage.EXTRA_SHAPE)));
            File file = new File(getCacheDir(), "cropped-" + System.currentTimeMillis() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    static Bitmap crop(Bitmap picture, int aspectX, int aspectY, boolean oval) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        int left = (picture.getWidth() - width) / 2;
        int top = (picture.getHeight() - height) / 2;
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect target = new Rect(0, 0, width, height);
        if (oval) {
            canvas.drawOval(new RectF(target), paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(picture, new Rect(left, top, left + width, top + height), target, paint);
        return cropped;
    }
}
