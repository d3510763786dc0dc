/*
 * Turns one video frame into a Base64 thumbnail. getThumbnailBitmat opens the source with
 * MediaMetadataRetriever, takes the key frame nearest the given second and releases the retriever
 * in a finally block. getEncodedThumbnails scales that frame to fit a bounding box, compresses it
 * to JPEG at quality 70 and Base64-encodes it. getEncodedThumbnailsWithPrefix adds a data-URI
 * header in front. Failures come back as null, or as an empty string from the prefixed variant.
 */
package com.oblavex.app.common.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ThumbnailUtils extends android.media.ThumbnailUtils {
    private static final String BASE64_THUMBS_PREFIX = "data:image/*;charset=utf-8;base64,";
    private static final String TAG = ThumbnailUtils.class.getSimpleName();


    /**
     * Returns null when the path is empty, no frame is found, the data source rejects the path, or
     * scaling throws.
     */
    public static String getEncodedThumbnails(KlConstants.OblavexSource source, String mVideoPath, int seconds,float minWidth,float minHeight) {
        String mEncodedThumb = null;

        Bitmap bitmap = null;
        try {
            bitmap = getThumbnailBitmat(source,mVideoPath, seconds);

            if (bitmap == null) return mEncodedThumb;
        } catch (IllegalArgumentException e) {
            return null;
        }

        // Scale the frame to fit into minWidth x minHeight, keeping its aspect ratio
        Matrix m = new Matrix();
        // For example, a 1920x1080 frame fitted into 320x320 scales by min(320/1920, 320/1080) =
        // 1/6, giving 320x180.
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),new RectF(0, 0, minWidth, minHeight), Matrix.ScaleToFit.CENTER);
        Bitmap scaledBitmap = null;
        try {
            // createBitmap sizes the result from the matrix-mapped bounds, so only the scale
            // affects the output size; filtering is on for smoother downscaling.
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (IllegalArgumentException e) {
        }
        if (scaledBitmap == null) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);


        byte[] image_bytes = baos.toByteArray();
        mEncodedThumb = Base64.encodeToString(image_bytes, Base64.DEFAULT);


        return mEncodedThumb;

    }


    public static String getEncodedThumbnailsWithPrefix(KlConstants.OblavexSource source, String mVideoPath, int seconds,float minWidth,float minHeight) {
        String encodedThumbnails = getEncodedThumbnails(source,mVideoPath, seconds,minWidth,minHeight);
        // A null or empty encoding yields "" rather than a bare prefix.
        return (encodedThumbnails != null && encodedThumbnails.length() > 0) ? BASE64_THUMBS_PREFIX + encodedThumbnails : "";
    }

    /**
     * An IllegalArgumentException from setDataSource reaches the caller after release has run;
     * errors while reading the frame are only logged and leave the result null.
     */
    public static Bitmap getThumbnailBitmat(KlConstants.OblavexSource source, String videoPath, int seconds) throws IllegalArgumentException {
        Bitmap bm = null;
        if (!KlUtils.isEmpty(videoPath)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // K_CAM paths use the plain path overload; other sources use the URI overload with
                // an empty header map.
                if (KlConstants.OblavexSource.K_CAM.equals(source))
                    retriever.setDataSource(videoPath);
                else retriever.setDataSource(videoPath, new HashMap());
                try {
                    // OPTION_CLOSEST_SYNC picks the key frame nearest the requested time, so 5
                    // seconds asks for 5,000,000 µs but the frame may come from slightly before or
                    // after.
                    bm = retriever.getFrameAtTime(TimeUnit.SECONDS.toMicros(seconds), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } catch (Exception e) {
                    KlLog.e(TAG,"---- Exception==="+e.getMessage());
                }
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    KlLog.e(TAG,"---- Exception==="+e.getMessage());
                }
            }
        }
        return bm;
    }

}
