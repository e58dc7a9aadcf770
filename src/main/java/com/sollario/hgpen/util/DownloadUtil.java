/*
 * Downloads one URL into a file on the download pool with a plain GET. The listener hears the
 * progress in percent (when the server gives a length), then either the saved file or the
 * failure; a status other than 2xx counts as a failure. All listener calls come from the pool
 * thread.
 */
package com.sollario.hgpen.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {

    private static final int CONNECT_TIMEOUT = 30 * 1000;
    /**
     * The read timeout limits each wait for more data, not the whole transfer, so a slow but
     * steady download can run longer than five minutes.
     */
    private static final int READ_TIMEOUT = 5 * 60 * 1000;

    private static DownloadUtil instance;

    /**
     * The instance is created on first use; synchronized makes concurrent first calls share one
     * instance.
     */
    public static synchronized DownloadUtil get() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    /**
     * Returns at once. An existing file with this name is overwritten, and success is reported
     * only after every byte is written and both streams are closed.
     */
    public void download(final String url, final String destDir, final String fileName, final OnDownloadListener listener) {
        ThreadPoolManager.getDownloadPool().execute(new Runnable() {
            @Override
            public void run() {
                File file;
                try {
                    // An exception thrown by the listener's onDownloading also lands here and is
                    // reported as a failure.
                    file = fetch(url, destDir, fileName, listener);
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                    return;
                }
                // This call is outside the try, so an exception from onDownloadSuccess is not
                // turned into onDownloadFailed.
                listener.onDownloadSuccess(file);
            }
        });
    }

    private File fetch(String url, String destDir, String fileName, OnDownloadListener listener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            // getContentLength gives -1 when the length is unknown, so total ≤ 0 skips progress
            // but still saves the file.
            long total = conn.getContentLength();
            File dir = new File(destDir);
            // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
            // below throws and the download fails.
            dir.mkdirs();
            File file = new File(dir, fileName);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] chunk = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(chunk)) != -1) {
                    out.write(chunk, 0, n);
                    done += n;
                    if (total > 0) {
                        // Example: 4096 of 10000 bytes gives 4096*100/10000 = 40. The long product
                        // avoids overflow on large files, and a percent can repeat across chunks.
                        listener.onDownloading((int) (done * 100 / total));
                    }
                }
            }
            return file;
        } finally {
            conn.disconnect();
        }
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
