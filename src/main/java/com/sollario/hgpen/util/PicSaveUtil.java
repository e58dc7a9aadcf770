/*
 * Downloads an image from the server into the app's file folder so it can be shared. The callers
 * share App.APP_FILE_PATH + fileName right after the call when it returns true, so the download
 * runs on a worker thread (network use is not allowed on the UI thread) and the call waits for
 * it, at most DOWNLOAD_TIMEOUT_MS.
 */
package com.sollario.hgpen.util;

import android.content.Context;
import android.util.Log;

import com.sollario.hgpen.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PicSaveUtil {

    private static final String TAG = "PicSaveUtil";
    private static final int DOWNLOAD_TIMEOUT_MS = 15000;

    /**
     * Saves the image at url as App.APP_FILE_PATH + fileName, replacing an older file. what tags
     * the request in the log. Returns whether the file holds this image when the wait ends:
     * the older file is removed first, so after a failed download there is none.
     */
    public static boolean savePic(final String url, Context context, final int what, final String fileName) {
        final File target = new File(App.APP_FILE_PATH, fileName);
        target.delete();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(target.getPath() + ".part");
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(DOWNLOAD_TIMEOUT_MS);
                    connection.setReadTimeout(DOWNLOAD_TIMEOUT_MS);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.e(TAG, "savePic " + what + ": HTTP " + connection.getResponseCode());
                        return;
                    }
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    target.delete();
                    if (!part.renameTo(target)) {
                        Log.e(TAG, "savePic " + what + ": cannot write " + target);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "savePic " + what + ": " + e.getMessage());
                } finally {
                    part.delete();
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
        thread.start();
        try {
            thread.join(DOWNLOAD_TIMEOUT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return target.exists();
    }
}
