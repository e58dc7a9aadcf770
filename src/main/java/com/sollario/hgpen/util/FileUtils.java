/*
 * File helpers for the app's local files: delete, rename, read and write text, folders, the
 * recording path scheme (a recording is renamed to "<name>.mp3" in its own folder), images picked
 * from the camera or gallery, a one-page PDF of an image, the document picker, and a screen-based
 * size for the home screen's new-page button.
 */
package com.sollario.hgpen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Longest side, in pixels, of an image after bitmapCompress.
     */
    private static final int MAX_IMAGE_SIDE = 1080;

    /**
     * Deletes a file or an empty folder. Returns "success" when the path no longer exists
     * afterwards (also when it never existed), else "fail".
     */
    public static String deleteFile(String path) {
        if (path == null) {
            return "fail";
        }
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            return "fail";
        }
        return "success";
    }

    /**
     * Renames the file or folder at path to newName inside the same folder. Example:
     * ("/r/0", "42") gives "/r/42". Returns false when the source is missing or the rename fails.
     */
    public static boolean chageFileName(String path, String newName) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        return file.renameTo(new File(file.getParentFile(), newName));
    }

    /**
     * The path a recording gets once renamed to name: same folder, file name + ".mp3". Example:
     * ("/r/42/SmartPenDB/a1.mp3", "7") gives "/r/42/SmartPenDB/7.mp3".
     */
    public static String getFileHead(String path, String name) {
        return new File(new File(path).getParentFile(), name + ".mp3").getPath();
    }

    public static File getFileByPath(String path) {
        return path == null ? null : new File(path);
    }

    public static boolean makeDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Writes text (UTF-8) as dir/name, creating dir and replacing an older file.
     */
    public static void writeTxtToFile(String text, String dir, String name) {
        makeDirectory(dir);
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a whole file as UTF-8 text; null when it cannot be read.
     */
    public static String readRate(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Width for the new-page button: the given one once laid out, else a quarter of the screen.
     */
    public static int getNewWidth(Context context, int width) {
        if (width > 0) {
            return width;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels / 4;
    }

    /**
     * Height for the new-page button: the given one once laid out, else a page proportion
     * (297:210) of the new width.
     */
    public static int getNewHeight(Context context, int height, int newWidth) {
        if (height > 0) {
            return height;
        }
        return newWidth * 297 / 210;
    }

    /**
     * Decodes the image behind the Uri scaled down to at most MAX_IMAGE_SIDE pixels per side and
     * writes it as a JPEG into the app's cache folder. Null when the image cannot be read.
     */
    public static File bitmapCompress(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            File file = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            bitmap.recycle();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A file path for the Uri: the path of a file Uri, the media store's path of a content Uri,
     * or else a copy of the content in the app's cache folder. Null when nothing can be read.
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            copy(in, out);
            return copy.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        return getFileAbsolutePath(context, uri);
    }

    /**
     * Writes a one-page PDF at dest whose page is the image at src, at the image's size. Nothing
     * is written when the image cannot be decoded.
     */
    public static void imageToPDF(String src, String dest) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return;
        }
        PdfDocument document = new PdfDocument();
        PdfDocument.Page page = document.startPage(
                new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create());
        Canvas canvas = page.getCanvas();
        canvas.drawBitmap(bitmap, 0, 0, null);
        document.finishPage(page);
        try (OutputStream out = new FileOutputStream(dest)) {
            document.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            document.close();
        }
    }

    /**
     * Opens the system document picker; the chosen Uri comes back to the activity with request
     * code 1000, the code HandCodeFragment handles.
     */
    public static void openFilePath(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, 1000);
    }
}
