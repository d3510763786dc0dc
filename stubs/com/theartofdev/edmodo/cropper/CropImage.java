/*
 * Stand-in for the unserved image cropper (com.theartofdev.edmodo.cropper), named as the app's code names it.
 * CropImage.a(uri) builds a crop request (guidelines, shape, aspect ratio, border colours and thickness) and
 * a(activity) starts CropImageActivity for request code 203; CropImage.a(intent) reads its result: b() the cropped
 * picture's Uri, c() the error (result code 204).
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_SHAPE = "crop_shape";
    static final String EXTRA_ASPECT_X = "crop_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    static final String EXTRA_RESULT_URI = "crop_result_uri";
    static final String EXTRA_ERROR = "crop_error";

    private CropImage() {
    }

    public static ActivityBuilder a(Uri source) {
        return new ActivityBuilder(source);
    }

    public static ActivityResult a(Intent data) {
        return new ActivityResult(data);
    }

    /** A crop request for one picture. */
    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri source) {
            intent.putExtra(EXTRA_SOURCE, source);
        }

        /** The guidelines over the picture; a crop without a screen has none to show. */
        public ActivityBuilder a(CropImageView.c_2 guidelines) {
            return this;
        }

        public ActivityBuilder a(CropImageView.b_2 shape) {
            intent.putExtra(EXTRA_SHAPE, shape.name());
            return this;
        }

        public ActivityBuilder a(int aspectX, int aspectY) {
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            return this;
        }

        /** The border line colour of a crop screen; a crop without a screen draws none. */
        public ActivityBuilder a(int borderLineColor) {
            return this;
        }

        /** The border corner colour of a crop screen; a crop without a screen draws none. */
        public ActivityBuilder b(int borderCornerColor) {
            return this;
        }

        /** The border thickness of a crop screen; a crop without a screen draws none. */
        public ActivityBuilder a(float borderLineThickness) {
            return this;
        }

        public void a(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The outcome of a crop. */
    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Intent data) {
            uri = data == null ? null : (Uri) data.getParcelableExtra(EXTRA_RESULT_URI);
            error = data == null ? null : (Exception) data.getSerializableExtra(EXTRA_ERROR);
        }

        public Uri b() {
            return uri;
        }

        public Exception c() {
            return error;
        }
    }
}
