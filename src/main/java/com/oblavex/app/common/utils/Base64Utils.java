/*
 * Reads a file named by a content or file Uri and returns its bytes as a Base64 data URI with an
 * image type prefix. It returns an empty string when the file does not exist or any step throws.
 */
package com.oblavex.app.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

public final class Base64Utils
{

    public static final String encodeFile(Context context, Uri fileUri)
    {
        String encodedStr = "";
        try
        {
            String filePath = "";
            // A content Uri is resolved to a file path by reading the MediaStore DATA column of
            // the first row. A null Uri falls to the else branch, and the resulting exception is
            // caught below.
            if (fileUri != null && ContentResolver.SCHEME_CONTENT.equals(fileUri.getScheme()))
            {
                Cursor cursor = context.getContentResolver().query(fileUri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
                try
                {
                    cursor.moveToFirst();
                    filePath = cursor.getString(0);
                }
                finally
                {
                    cursor.close();
                }
            }
            else
            {
                filePath = fileUri.getPath();
            }

            File f = new File(filePath);
            if (!f.exists())
            {
                return "";
            }
            // The buffer is sized to the whole file, so the content is read into memory at once.
            int size = (int) f.length();
            byte[] bytes = new byte[size];
            FileInputStream fis = new FileInputStream(f);
            try
            {
                fis.read(bytes);
            }
            finally
            {
                fis.close();
            }
            // With DEFAULT flags, Android's Base64 inserts line breaks into the encoded text.
            encodedStr = Base64.encodeToString(bytes, Base64.DEFAULT);
            // The prefix turns the Base64 text into a data URI.
            encodedStr = "data:image/*;charset=utf-8;base64," + encodedStr;
        }
        catch (Exception e)
        {
        }

        return encodedStr;
    }
}
