/*
 * File helpers for the picker: one names new JPEG files in a folder under external storage, the
 * other writes a bitmap to a path.
 */
package com.yancy.imageselector.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static File createTmpFile(String filePath) {
        // filePath is relative to the external storage root. mkdirs creates the folder if it is
        // absent, and its result is ignored.
        File dir = new File(Environment.getExternalStorageDirectory(), filePath);
        dir.mkdirs();
        // Only builds the name; nothing is created on disk here. Names come from the millisecond
        // clock, so two calls in the same millisecond give the same file.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static void saveBitmapFile(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Writes at JPEG quality 100. An IOException is printed and not rethrown, so callers
            // get no failure signal.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
