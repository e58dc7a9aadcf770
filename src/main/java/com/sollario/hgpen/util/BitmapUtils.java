/*
 * Writes a bitmap as a PNG file.
 */
package com.sollario.hgpen.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Saves the bitmap as dir/fileName (PNG), creating dir if needed and replacing an older file.
     * Returns the file, or null when the bitmap is missing or the write fails.
     */
    public static File viewSaveToFile(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
