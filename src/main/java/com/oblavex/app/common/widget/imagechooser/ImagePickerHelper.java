package com.oblavex.app.common.widget.imagechooser;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

/**
 * Starts the camera (request 100) or the gallery (request 101) for a profile picture and reads the
 * picked picture back from the result.
 */
public class ImagePickerHelper {

    public static final int REQUEST_CAMERA = 100;
    public static final int REQUEST_GALLERY = 101;
    private static final String PREFS_NAME = "image_picker_helper";
    private static final String KEY_CAPTURE_URI = "capture_uri";

    private final AppCompatActivity activity;
    private Uri captureUri;

    public ImagePickerHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    /** The camera writes the picture into a new MediaStore entry. */
    public void captureImage() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        captureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_CAPTURE_URI, captureUri == null ? null : captureUri.toString()).apply();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void captureFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_GALLERY);
    }

    /**
     * The picked picture: the camera's output for a capture, the chosen item for the gallery; null
     * when there is none.
     */
    public Uri getPickImageResultUri(Intent data) {
        boolean camera = data == null || data.getData() == null
                || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());
        if (camera && captureUri == null) {
            String saved = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_CAPTURE_URI, null);
            captureUri = saved == null ? null : Uri.parse(saved);
        }
        return camera ? captureUri : data.getData();
    }
}
